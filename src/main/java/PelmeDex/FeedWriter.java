package PelmeDex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Writes items as an RSS feed: the header's values on the channel, then one item each;
 * every value is an element named after it (a repeated element for several values).
 */
public class FeedWriter {
    public AttributeItem header = null;
    public OutputStream output = null;
    private boolean started = false;

    public void writeItem(EvalContext context, AttributeItem item) throws HBaseException {
        start();
        write("<item>" + values(item) + "</item>\n");
    }

    public void writeError(EvalContext context, HBaseException error) throws HBaseException {
        start();
        write("<rsb:error code=\"" + StringUtil.xmlEncode(error.getCode()) + "\">" + StringUtil.xmlEncode(error.getMessage()) + "</rsb:error>\n");
    }

    public void finish(EvalContext context) throws HBaseException {
        start();
        write("</channel></rss>\n");
    }

    private void start() throws HBaseException {
        if (started) return;
        started = true;
        write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n"
            + (header != null ? values(header) + "\n" : ""));
    }

    private static String values(AttributeItem item) {
        StringBuilder xml = new StringBuilder();
        Vector names = item.getNames(null, true);
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            Vector values = item.getValues(name);
            for (int j = 0; j < values.size(); j++) {
                xml.append('<').append(name).append('>').append(StringUtil.xmlEncode((String) values.elementAt(j)))
                    .append("</").append(name).append('>');
            }
        }
        return xml.toString();
    }

    private void write(String text) throws HBaseException {
        try {
            output.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new HBaseException("rsb:cache", "Cannot write the feed: " + ErrorCodeException.messageOf(e));
        }
    }
}
