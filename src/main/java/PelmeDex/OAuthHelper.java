package PelmeDex;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * OAuth 2 for a cloud connection: the OAuth* settings (endpoints, client, tokens) and refreshing the access
 * token at the token endpoint.
 */
class OAuthHelper {
    private final CloudConnection owner;
    private final RequestSettings settings = new RequestSettings();
    private final Map<String, String> values = new HashMap<>();
    private long expiresAt = Long.MAX_VALUE;

    OAuthHelper(Object parent, Object props, CloudConnection owner) {
        this.owner = owner;
    }

    void setEndpoints(String authUrl, String tokenUrl, String scope) {
        put("OAuthAuthorizationURL", authUrl);
        put("OAuthTokenURL", tokenUrl);
        put("OAuthScope", scope);
    }

    RequestSettings getSettings() {
        return settings;
    }

    boolean handles(ConfigRequest request) {
        return request.getName().regionMatches(true, 0, "OAuth", 0, 5);
    }

    /** Reads or sets a setting; OAuthExpiresIn (seconds from now) sets when the access token expires. */
    String process(ConfigRequest request) {
        if (request.isGet())
            return StringUtil.valueOrDefault(get(request.getName()), "");
        put(request.getName(), request.getValue());
        if (request.matches("OAuthExpiresIn"))
            expiresAt = System.currentTimeMillis() + 1000L * StringUtil.toInt(request.getValue());
        return "";
    }

    boolean isEnabled() {
        return owner.oauthEnabled;
    }

    boolean isTokenExpired() {
        return StringUtil.isEmpty(getAccessToken()) || System.currentTimeMillis() >= expiresAt;
    }

    /** Gets a new access token with the refresh token (only when expired, unless forced). */
    void refreshToken(boolean force) {
        if (!force && !isTokenExpired())
            return;
        byte[] form = ("grant_type=refresh_token&refresh_token=" + StringUtil.urlEncode(get("OAuthRefreshToken"))
                + "&client_id=" + StringUtil.urlEncode(get("OAuthClientId"))
                + "&client_secret=" + StringUtil.urlEncode(get("OAuthClientSecret"))).getBytes(StandardCharsets.UTF_8);
        String reply = CloudConnection.send("POST", get("OAuthTokenURL"), null, "application/x-www-form-urlencoded", form, form.length, false);
        String token = field(reply, "access_token");
        if (token == null)
            throw new ErrorCodeException("The token endpoint returned no access token: " + reply);
        put("OAuthAccessToken", token);
        expiresAt = System.currentTimeMillis() + 1000L * StringUtil.toInt(field(reply, "expires_in"), 3600);
    }

    String getAccessToken() {
        return get("OAuthAccessToken");
    }

    private String get(String name) {
        return values.get(name.toLowerCase());
    }

    private void put(String name, String value) {
        values.put(name.toLowerCase(), value);
    }

    /** A string or number member of a flat JSON object. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}\\s]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
