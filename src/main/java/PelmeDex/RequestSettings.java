package PelmeDex;

/**
 * Settings of the HTTP requests a connection or its OAuth helper sends.
 */
public class RequestSettings {
    /** Path of the resource a write goes to. */
    public String path = "/";
    /** Protocol version (for OAuth: 1 is OAuth 2.0). */
    public int version;

    public void setVersion(int version) {
        this.version = version;
    }
}
