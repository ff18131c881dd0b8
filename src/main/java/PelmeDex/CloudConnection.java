package PelmeDex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * A connection to a cloud storage service: its keys, config requests, and the data it writes to the service
 * over HTTP with the access key as the bearer token. R is the row type, D the owner's data, S the request settings.
 */
public abstract class CloudConnection<R, D, S extends RequestSettings> implements ProgressListener {
    protected boolean oauthEnabled;
    protected final S settings = createSettings();
    private String accessKey = "";
    private String accessKeyId = "";
    private String secretKey = "";
    private String logLevel = "1";

    /**
     * @param data the owner's data (a ProgressListener gets the progress)
     * @param props the owner's properties
     * @param service the kind of storage service (2: Google Cloud Storage)
     */
    protected CloudConnection(D data, Object props, int service) {
    }

    protected abstract S createSettings();

    protected abstract Vector getCachedRows();

    protected abstract Vector getPendingRows();

    protected abstract Vector getWarnings();

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    /** Forgets the access key of the last sign-in. */
    public void resetAuth() {
        accessKey = "";
    }

    /** "Name" reads a setting, "Name=Value" sets it. */
    public String config(String setting) {
        return getConfigValue(new ConfigRequest(setting));
    }

    protected String getConfigValue(ConfigRequest request) throws ErrorCodeException {
        if (request.matches("UseOAuth")) {
            if (request.isGet())
                return String.valueOf(oauthEnabled);
            oauthEnabled = StringUtil.toBoolean(request.getValue(), false);
            return "";
        }
        if (request.matches("LogLevel")) {
            if (request.isGet())
                return logLevel;
            logLevel = request.getValue();
            return "";
        }
        throw new ErrorCodeException(202, "Unknown config property name \"" + request.getName() + "\".");
    }

    /** Writes len bytes of buf to the settings' path on host:port (HTTPS on port 443). */
    protected void writeData(String host, int port, byte[] buf, int len, boolean chunked) {
        String url = (port == 443 ? "https://" : "http://") + host + ":" + port + settings.path;
        send("PUT", url, StringUtil.isEmpty(accessKey) ? null : "Bearer " + accessKey, null, buf, len, chunked);
    }

    /** Sends one HTTP request and returns the response text; a failure status is thrown with its code. */
    static String send(String method, String url, String authorization, String contentType, byte[] body, int len, boolean chunked) {
        try {
            HttpURLConnection http = (HttpURLConnection) URI.create(url).toURL().openConnection();
            http.setRequestMethod(method);
            http.setDoOutput(true);
            if (authorization != null)
                http.setRequestProperty("Authorization", authorization);
            if (contentType != null)
                http.setRequestProperty("Content-Type", contentType);
            if (chunked)
                http.setChunkedStreamingMode(0);
            else
                http.setFixedLengthStreamingMode(len);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body, 0, len);
            }
            int status = http.getResponseCode();
            InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 300)
                throw new ErrorCodeException(status, method + " " + url + " failed: " + status + " " + text);
            return text;
        } catch (IOException e) {
            throw new ErrorCodeException(e, 0, ErrorCodeException.messageOf(e));
        }
    }
}
