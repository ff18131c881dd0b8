package PelmeDex;

/**
 * Checks where a script element stands.
 */
class ElementValidator {

    /** The element's parent must be a script element. */
    public static void validate(XmlElement parent) throws XmlParseException {
        if (parent == null || parent.handler == null) {
            throw new XmlParseException("rsb:script", "The element must be within a script element.", parent);
        }
    }
}
