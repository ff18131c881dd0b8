package PelmeDex;

/**
 * The names of a script element: its default name and the names it may be written with.
 * A name without a prefix also stands for itself with the rsb:, api: or arc: prefix.
 */
public class ElementSpec {
    private final String[] names;

    public ElementSpec(String... names) {
        this.names = names;
    }

    /** The name the element was written with, or the default name when it is not one of these. */
    public String getName(XmlElement node) {
        return matches(node.getQualifiedName()) ? node.getQualifiedName() : names[0];
    }

    public boolean matches(String qualifiedName) {
        int colon = qualifiedName.indexOf(':');
        String prefix = qualifiedName.substring(0, colon + 1);
        boolean script = prefix.equals("rsb:") || prefix.equals("api:") || prefix.equals("arc:");
        for (String name : names) {
            if (name.equals(qualifiedName) || script && name.equals(qualifiedName.substring(colon + 1))) return true;
        }
        return false;
    }
}
