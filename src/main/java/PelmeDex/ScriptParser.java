package PelmeDex;

import java.io.StringReader;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a script's XML text into its elements: each rsb:, api: or arc: element gets the
 * Evaluable of its name (parents before their children); other elements get none.
 */
public class ScriptParser extends DefaultHandler {
    private Locator locator;
    private XmlElement root;
    private XmlElement current;

    /** The root element of the script at location; its handler evaluates the script. */
    public static XmlElement parse(String location, String text) throws HBaseException {
        ScriptParser parser = new ScriptParser();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(text)), parser);
        } catch (SAXException e) {
            if (e.getException() instanceof HBaseException) throw (HBaseException) e.getException();
            throw new XmlParseException("rsb:script", "The script " + location + " is not valid XML: " + e.getMessage(), null);
        } catch (Exception e) {
            throw new XmlParseException("rsb:script", "Cannot read the script " + location + ": " + ErrorCodeException.messageOf(e), null);
        }
        if (parser.root.handler instanceof ScriptElement) ((ScriptElement) parser.root.handler).location = location;
        return parser.root;
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        XmlElement element = new XmlElement(qName, current, locator.getLineNumber());
        for (int i = 0; i < attributes.getLength(); i++) {
            if (!attributes.getQName(i).startsWith("xmlns")) {
                element.attributes.add(new XmlAttribute(attributes.getQName(i), attributes.getValue(i)));
            }
        }
        if (current == null) root = element;
        else current.getChildren().add(element);
        current = element;
        try {
            element.handler = create(element);
        } catch (XmlParseException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        current = current.getParent();
    }

    private static Evaluable create(XmlElement e) throws XmlParseException {
        String name = e.getQualifiedName();
        if (ScriptElement.SPEC.matches(name)) return new ScriptElement(e);
        if (TryElement.SPEC.matches(name)) return new TryElement(e);
        if (CatchElement.SPEC.matches(name)) return new CatchElement(e);
        if (CallElement.SPEC.matches(name)) return new CallElement(e);
        if (EnumElement.SPEC.matches(name)) return new EnumElement(e);
        if (BreakElement.SPEC.matches(name)) return new BreakElement(e);
        if (ContinueTag.CONTINUE_DEF.matches(name)) return new ContinueTag(e);
        if (EqualsCondition.SPEC.matches(name)) return new EqualsCondition(e);
        if (ExistsCondition.EXIST_NAMES.matches(name)) return new ExistsCondition(e);
        if (ElseElement.ELEMENT_NAME.matches(name)) return new ElseElement(e);
        if (MatchElement.SPEC.matches(name)) return new MatchElement(e);
        if (CaseFilter.CASE_TYPE.matches(name)) return new CaseFilter(e);
        if (PushElement.SPEC.matches(name)) return new PushElement(e);
        if (name.startsWith("rsb:") || name.startsWith("api:") || name.startsWith("arc:")) {
            throw new XmlParseException(name, "Unknown element " + name + ".", e);
        }
        return null;
    }
}
