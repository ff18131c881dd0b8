package PelmeDex;

import java.util.Enumeration;

/**
 * The select element: evaluates the first of its cases that matches its value, else its else.
 */
public class MatchElement implements Evaluable {
    static final ElementSpec SPEC = new ElementSpec("select", "rsb:select", "api:select", "arc:select");

    private final XmlElement node;
    private ValueExpr value;

    public MatchElement(XmlElement node) throws XmlParseException {
        this.node = node;
        for (Enumeration e = node.attributes.elements(); e.hasMoreElements(); ) {
            XmlAttribute attr = (XmlAttribute) e.nextElement();
            if (!attr.getName().equals("value")) {
                throw new XmlParseException(SPEC.getName(node), "Unknown attribute " + attr.getName() + ".", node);
            }
            value = new ValueExpr(attr.getValue(), node);
        }
        if (value == null) throw new XmlParseException(SPEC.getName(node), "Attribute value must be specified.", node);
    }

    @Override
    public void process(EvalContext context) throws HBaseException {
        node.evaluate(context, this, ctx -> {
            String v = value.evaluate(ctx);
            for (Object child : node.getChildren()) {
                Evaluable handler = ((XmlElement) child).handler;
                if (handler instanceof CaseFilter && ((CaseFilter) handler).matches(v, ctx)) {
                    handler.process(ctx);
                    return;
                }
            }
            node.evaluateElse(ctx);
        });
    }
}
