package PelmeDex;

/**
 * The HTTP request a response writer answers: the format asked for (csv, tsv, ...) and the query string.
 */
public class WebRequest {
    public String format = null;
    public String queryString = null;

    /** Whether the query string names the parameter, as name, name=value or an option value (@fmtoptions=name). */
    public boolean hasParam(String name) {
        for (String part : ByteStringUtils.splitString(queryString, "&=,", true, false)) {
            if (part.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
