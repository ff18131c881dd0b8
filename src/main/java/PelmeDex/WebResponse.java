package PelmeDex;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The response a writer answers with: its header item (the feed's rss:title, namespaces, ...)
 * and its HTTP headers.
 */
public class WebResponse {
    public final AttributeItem header = new AttributeItem();
    public final Map<String, String> headers = new LinkedHashMap<String, String>();

    public String getProperty(String name) {
        return header.getValue(name, false);
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }
}
