package PelmeDex;

/**
 * A script element written wrongly: the code is the element's name, the details its line.
 */
public class XmlParseException extends HBaseException {

    public XmlParseException(String elementName, String message, XmlElement node) {
        super(elementName, message);
        if (node != null) setDetails("Line " + node.line + ".");
    }
}
