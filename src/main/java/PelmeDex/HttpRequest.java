package PelmeDex;

import java.util.Properties;

/**
 * The settings of one HTTP request: address, content types, verb mode and options. Options
 * (timeout, authscheme, user, password, ...) are read from setConfig first, then from the
 * request's settings item.
 */
public class HttpRequest {
    final RequestContext settings;
    final LogWriter logger;
    final Properties config = new Properties();
    String url = "";
    String contentType = null;
    String accept = null;
    boolean postMode = false;
    boolean keepAlive = false;
    boolean rawResponse = false;
    boolean compressionEnabled = false;
    boolean includeBody = false;

    public HttpRequest(RequestContext settings, LogWriter logger) {
        this.settings = settings;
        this.logger = logger;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setAccept(String accept) {
        this.accept = accept;
    }

    /** One option as name=value. */
    public void setConfig(String nameValue) {
        int eq = nameValue.indexOf('=');
        config.setProperty(nameValue.substring(0, eq).trim().toLowerCase(), nameValue.substring(eq + 1).trim());
    }

    /** execute() and send() POST. */
    public void setPostMode(boolean postMode) {
        this.postMode = postMode;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /** Keep the response body as received; else it is recoded from its charset to UTF-8. */
    public void setRawResponse(boolean rawResponse) {
        this.rawResponse = rawResponse;
    }

    /** Ask for a gzip-compressed response. */
    public void setCompressionEnabled(boolean compressionEnabled) {
        this.compressionEnabled = compressionEnabled;
    }

    /** Send the post data with any verb, not only with POST and PUT. */
    public void setIncludeBody(boolean includeBody) {
        this.includeBody = includeBody;
    }

    String option(String name) throws HBaseException {
        String value = config.getProperty(name.toLowerCase());
        return value != null ? value : settings.getValue(name);
    }
}
