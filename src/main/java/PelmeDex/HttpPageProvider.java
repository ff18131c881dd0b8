package PelmeDex;

/** Keeps the token from which a paged read resumes: a scan gives it when it fills a page. */
public class HttpPageProvider {
    private String resumeToken = null;

    public void setResumeToken(String resumeToken) {
        this.resumeToken = resumeToken;
    }

    /** The token given by the last full page read, null before one. */
    public String getResumeToken() {
        return resumeToken;
    }
}
