package PelmeDex;

/**
 * An XML namespace declaration: set(prefix, uri) makes declaration the attribute xmlns:prefix="uri".
 */
public class NamespaceDecl {
    /** The namespace of the names without a prefix in the feeds' items. */
    public static final String ANONYMOUS = "http://www.feeds.example/ns?FeedOps/v2/anonymous/";

    public String declaration = null;

    public void set(String prefix, String uri) {
        declaration = "xmlns:" + prefix + "=\"" + StringUtil.xmlEncode(uri) + "\"";
    }
}
