package PelmeDex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Sends an HttpRequest over java.net and keeps the status, headers (lower-case names) and
 * body of the response. The request line, the data sent and the status go to the request's log.
 */
public class HttpClient {
    private final HttpRequest request;
    private HttpURLConnection connection = null;
    private String postData = null;
    private final Hashtable responseHeaders = new Hashtable();
    private byte[] response = Constants.EMPTY_BYTES;
    private int responseCode = 0;

    public HttpClient(HttpRequest request) {
        this.request = request;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    /** GET, or POST in post mode; fails on an error status. */
    public void execute() throws HBaseException {
        check(request(request.postMode ? "POST" : "GET"));
    }

    /** PUT, or POST in post mode, with the post data; fails on an error status. */
    public void send() throws HBaseException {
        check(request(request.postMode ? "POST" : "PUT"));
    }

    public void delete() throws HBaseException {
        check(request("DELETE"));
    }

    public Hashtable getResponseHeaders() {
        return responseHeaders;
    }

    public void close() {
        if (connection != null) connection.disconnect();
    }

    /** The status of the last response, 0 before any. */
    public int getResponseCode() {
        return responseCode;
    }

    byte[] getResponse() {
        return response;
    }

    /** Sends the request with the verb; returns the response status. */
    int request(String method) throws HBaseException {
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(method);
            int timeout = StringUtil.toInt(request.option("timeout"), 60) * 1000;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestProperty("Connection", request.keepAlive ? "keep-alive" : "close");
            if (request.contentType != null) connection.setRequestProperty("Content-Type", request.contentType);
            if (request.accept != null) connection.setRequestProperty("Accept", request.accept);
            if (request.compressionEnabled) connection.setRequestProperty("Accept-Encoding", "gzip");
            if (StringUtil.equalsIgnoreCase(request.option("authscheme"), "BASIC")) {
                String credentials = request.option("user") + ":" + request.option("password");
                connection.setRequestProperty("Authorization", "Basic " + StringUtil.base64Encode(credentials));
            }
            log(method + " " + request.url);

            if (postData != null && (request.includeBody || method.equals("POST") || method.equals("PUT"))) {
                log(postData);
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postData.getBytes(StandardCharsets.UTF_8));
                }
            }

            int status = responseCode = connection.getResponseCode();
            log("HTTP " + status + " " + connection.getResponseMessage());
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) responseHeaders.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) in = new GZIPInputStream(in);
                try (InputStream body = in) {
                    response = body.readAllBytes();
                }
            }
            String type = connection.getContentType();
            if (!request.rawResponse && type != null && type.contains("charset=")) {
                Charset charset = Charset.forName(type.substring(type.indexOf("charset=") + 8).trim());
                response = new String(response, charset).getBytes(StandardCharsets.UTF_8);
            }
            return status;
        } catch (IOException | IllegalArgumentException e) {
            throw new HBaseException("http", request.url + ": " + ErrorCodeException.messageOf(e));
        }
    }

    /** Fails when the status is an error status, with the server's message. */
    void check(int status) throws HBaseException {
        if (status >= 400)
            throw new HBaseException("http", "HTTP " + status + " from " + request.url + ": " + new String(response, StandardCharsets.UTF_8).trim());
    }

    private void log(String line) {
        if (request.logger != null) request.logger.log(3, line, "HTTP");
    }
}
