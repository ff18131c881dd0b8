package PelmeDex;

import java.io.InputStream;
import java.net.URL;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads an RSS feed, such as a FeedWriter's cache file, from a URL (file: or http:).
 */
public class FileFeedReader implements FeedReader {
    private final String url;

    public FileFeedReader(String url) {
        this.url = url;
    }

    @Override
    public void read(EvalContext context, boolean headerOnly) throws HBaseException {
        Element channel;
        try (InputStream in = new URL(url).openStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // a feed may come from any address: its DOCTYPE loads no external DTD or entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Element rss = factory.newDocumentBuilder().parse(in).getDocumentElement();
            channel = (Element) rss.getElementsByTagName("channel").item(0);
        } catch (Exception e) {
            throw new HBaseException("rsb:feed", "Cannot read the feed " + url + ": " + ErrorCodeException.messageOf(e));
        }
        if (channel == null) throw new HBaseException("rsb:feed", "The feed " + url + " has no channel.");

        for (Node n = channel.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            if (!n.getNodeName().equals("item")) {
                context.getInputItem().addValue(n.getNodeName(), n.getTextContent());
            } else if (!headerOnly) {
                AttributeItem item = new AttributeItem();
                for (Node v = n.getFirstChild(); v != null; v = v.getNextSibling()) {
                    if (v instanceof Element) item.addValue(v.getNodeName(), v.getTextContent());
                }
                context.getCallback().onEvent(context, item);
            }
        }
    }
}
