package PelmeDex;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes an item as Atom XML: each value an element named after it (an rss: name as the Atom
 * element of that name, a name without namespace in the x: namespace), a name@attr value as
 * the attribute attr of the name's first element. The item's element (feed for the header,
 * else entry) declares the prefixes its names use that are not declared yet.
 */
public class ItemSerializer {
    /** Leave out the XML declaration. */
    public boolean fragment = false;
    /** Write the item as its own element; when false only its values (in a parent that declares their prefixes). */
    public boolean standalone = true;
    private final Hashtable declared;
    private final boolean header;
    private final AttributeItem item;

    public ItemSerializer(Hashtable declared, boolean header, AttributeItem item) {
        this.declared = declared;
        this.header = header;
        this.item = item;
    }

    public String serialize() {
        Vector names = item.getNames(null, true);
        HashMap attributes = new HashMap();
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            int at = name.indexOf('@');
            if (at > 0) {
                String attribute = " " + name.substring(at + 1) + "=\"" + StringUtil.xmlEncode(item.getValue(name, false)) + "\"";
                attributes.merge(name.substring(0, at), attribute, (a, b) -> (String) a + b);
            }
        }

        StringBuilder values = new StringBuilder();
        StringBuilder declarations = new StringBuilder();
        Hashtable local = new Hashtable(declared);
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            if (name.indexOf('@') > 0) {
                continue;
            }
            int colon = name.indexOf(':');
            String prefix = colon == -1 ? "x" : name.substring(0, colon);
            String element = colon == -1 ? "x:" + name : prefix.equals("rss") ? name.substring(colon + 1) : name;
            if (!prefix.equals("rss") && local.get(prefix) == null) {
                NamespaceDecl decl = new NamespaceDecl();
                decl.set(prefix, StringUtil.valueOrDefault(item.getNamespace(prefix), NamespaceDecl.ANONYMOUS));
                local.put(prefix, decl.declaration);
                declarations.append(' ').append(decl.declaration);
            }
            Vector list = item.getValues(name);
            for (int j = 0; j < list.size(); j++) {
                values.append('<').append(element).append(j == 0 ? StringUtil.valueOrDefault((String) attributes.get(name), "") : "")
                    .append('>').append(StringUtil.xmlEncode((String) list.elementAt(j))).append("</").append(element).append('>');
            }
        }

        String root = header ? "feed" : "entry";
        return (fragment ? "" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
            + (standalone ? "<" + root + declarations + ">" + values + "</" + root + ">" : values.toString());
    }
}
