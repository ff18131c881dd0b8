package PelmeDex;

import java.util.Vector;

public class GoogleCloudConnection extends CloudConnection<RowData, Object, RequestSettings>
{
	private Vector cachedRows = new Vector();
	private Vector pendingRows = new Vector();
	private Vector warnings = new Vector();
	private OAuthHelper oAuthHelper = null;
	private TokenStore xRumeRequestProp = new TokenStore();
	private ProgressListener xRumeInterface = null;
	public GoogleCloudConnection(Object data, Object props)
	{
		super(data, props, 2);
		this.oAuthHelper = new OAuthHelper(null, props, this);
		this.oAuthHelper.setEndpoints("https://accounts.google.com/o/oauth2/auth", "https://accounts.google.com/o/oauth2/token", "https://www.googleapis.com/auth/cloud-platform");
		this.oAuthHelper.getSettings().setVersion(1);
		if (data instanceof ProgressListener)
			xRumeInterface = (ProgressListener) data;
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
		this.xRumeRequestProp.set(accessKey);
		super.setAccessKey(accessKey);
	}

    @Override
    public String getAccessKey()
    {
        return this.xRumeRequestProp.get();
    }

	@Override
	public void resetAuth()
	{
		super.resetAuth();
		this.xRumeRequestProp.clear();
		if (oauthEnabled)
		{
			this.oAuthHelper.setEndpoints("https://accounts.google.com/o/oauth2/auth", "https://accounts.google.com/o/oauth2/token", "https://www.googleapis.com/auth/cloud-platform");
			this.oAuthHelper.getSettings().setVersion(1);
		}
	}

	@Override
	protected String getConfigValue(ConfigRequest parseUrl) throws ErrorCodeException
	{
		if (parseUrl.matches("AccessKey"))
		{
			if (parseUrl.isGet())
				return getAccessKeyId();
			setAccessKeyId(parseUrl.getValue());
			return "";
		}
		else if (parseUrl.matches("SecretKey"))
		{
			if (parseUrl.isGet())
				return getSecretKey();
			setSecretKey(parseUrl.getValue());
			return "";
		}
		else if (parseUrl.matches("CopyPartRange") || parseUrl.matches("EnableTransferAcceleration") || parseUrl.matches("ProductToken") || parseUrl.matches("ResponseCacheControl") || parseUrl.matches("ResponseContentDisposition") || parseUrl.matches("ResponseContentEncoding") || parseUrl.matches("ResponseContentLanguage") || parseUrl.matches("ResponseContentType") || parseUrl.matches("ResponseExpires") || parseUrl.matches("SessionToken") || parseUrl.matches("UserToken") || parseUrl.matches("UseServerSideEncryption") || parseUrl.matches("UseTransferAcceleration"))
		{
			throw new ErrorCodeException(202, "Unknown config property name \"" + parseUrl.getName() + "\".");
		}
		if (this.oAuthHelper != null && this.oAuthHelper.handles(parseUrl))
			return this.oAuthHelper.process(parseUrl);
		if (parseUrl.matches("LogLevel"))
		{
			if (parseUrl.isGet())
				return super.getConfigValue(parseUrl);
			this.oAuthHelper.process(parseUrl);
			return super.getConfigValue(parseUrl);
		}
		return super.getConfigValue(parseUrl);
	}

	@Override
	protected void writeData(String sHost, int srcPort, byte[] readbuf, int readlen, boolean isChunked)
	{
		if (this.oAuthHelper.isEnabled() && this.xRumeRequestProp.size() == 0)
		{
			if (this.oAuthHelper.isTokenExpired())
			{
				this.oAuthHelper.refreshToken(false);
			}
			super.setAccessKey(this.oAuthHelper.getAccessToken());
		}
		super.writeData(sHost, srcPort, readbuf, readlen, isChunked);
	}

	@Override
	public void onProgress(int r, int i, boolean[] matchesregexpstring)
	{
		if (this.xRumeInterface != null)
			this.xRumeInterface.onProgress(r, i, matchesregexpstring);
	}
}
