package PelmeDex;

import java.util.Vector;

public class GoogleCloudConnection extends CloudConnection<RowData, Object, RequestSettings>
{
	private Vector cachedRows = new Vector();
	private Vector pendingRows = new Vector();
	private Vector warnings = new Vector();
	private OAuthHelper oAuthHelper = null;
	private TokenStore accessKeyStore = new TokenStore();
	private ProgressListener progressListener = null;
	public GoogleCloudConnection(Object data, Object props)
	{
		super(data, props, 2);
		this.oAuthHelper = new OAuthHelper(null, props, this);
		this.oAuthHelper.setEndpoints("https://accounts.google.com/o/oauth2/auth", "https://accounts.google.com/o/oauth2/token", "https://www.googleapis.com/auth/cloud-platform");
		this.oAuthHelper.getSettings().setVersion(1);
		if (data instanceof ProgressListener)
			progressListener = (ProgressListener) data;
	}

	@Override
	protected RequestSettings createSettings()
	{
		return new RequestSettings();
	}

	@Override
	protected Vector getCachedRows() {
		if (cachedRows == null)
			cachedRows = new Vector();
			return cachedRows;
	}

	@Override
	protected Vector getPendingRows() {
		if (pendingRows == null)
			pendingRows = new Vector();
		return pendingRows;
	}

	@Override
	protected Vector getWarnings() {
		if (warnings == null)
			warnings = new Vector();
		return warnings;
	}

	@Override
	public void setAccessKey(String accessKey)
	{
		this.accessKeyStore.set(accessKey);
		super.setAccessKey(accessKey);
	}

    @Override
    public String getAccessKey()
    {
        return this.accessKeyStore.get();
    }

	@Override
	public void resetAuth()
	{
		super.resetAuth();
		this.accessKeyStore.clear();
		if (oauthEnabled)
		{
			this.oAuthHelper.setEndpoints("https://accounts.google.com/o/oauth2/auth", "https://accounts.google.com/o/oauth2/token", "https://www.googleapis.com/auth/cloud-platform");
			this.oAuthHelper.getSettings().setVersion(1);
		}
	}

	@Override
	protected String getConfigValue(ConfigRequest request) throws ErrorCodeException
	{
		if (request.matches("AccessKey"))
		{
			if (request.isGet())
				return getAccessKeyId();
			setAccessKeyId(request.getValue());
			return "";
		}
		else if (request.matches("SecretKey"))
		{
			if (request.isGet())
				return getSecretKey();
			setSecretKey(request.getValue());
			return "";
		}
		else if (request.matches("CopyPartRange") || request.matches("EnableTransferAcceleration") || request.matches("ProductToken") || request.matches("ResponseCacheControl") || request.matches("ResponseContentDisposition") || request.matches("ResponseContentEncoding") || request.matches("ResponseContentLanguage") || request.matches("ResponseContentType") || request.matches("ResponseExpires") || request.matches("SessionToken") || request.matches("UserToken") || request.matches("UseServerSideEncryption") || request.matches("UseTransferAcceleration"))
		{
			throw new ErrorCodeException(202, "Unknown config property name \"" + request.getName() + "\".");
		}
		if (this.oAuthHelper != null && this.oAuthHelper.handles(request))
			return this.oAuthHelper.process(request);
		if (request.matches("LogLevel"))
		{
			if (request.isGet())
				return super.getConfigValue(request);
			this.oAuthHelper.process(request);
			return super.getConfigValue(request);
		}
		return super.getConfigValue(request);
	}

	@Override
	protected void writeData(String host, int port, byte[] buf, int len, boolean chunked)
	{
		if (this.oAuthHelper.isEnabled() && this.accessKeyStore.size() == 0)
		{
			if (this.oAuthHelper.isTokenExpired())
			{
				this.oAuthHelper.refreshToken(false);
			}
			super.setAccessKey(this.oAuthHelper.getAccessToken());
		}
		super.writeData(host, port, buf, len, chunked);
	}

	@Override
	public void onProgress(int done, int total, boolean[] cancel)
	{
		if (this.progressListener != null)
			this.progressListener.onProgress(done, total, cancel);
	}
}
