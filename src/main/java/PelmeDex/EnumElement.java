package PelmeDex;

import java.util.regex.Pattern;

/**
 * The enum element: evaluates its body once for each value of its list (separated by
 * separator, a comma by default), with _value and _index (from 1) in the current item.
 */
public class EnumElement implements Evaluable {
    static final ElementSpec SPEC = new ElementSpec("enum", "rsb:enum", "api:enum", "arc:enum");

    private final XmlElement node;
    private ValueExpr list;
    private String separator = ",";

    public EnumElement(XmlElement node) throws XmlParseException {
        this.node = node;
        for (Object a : node.attributes) {
            XmlAttribute attr = (XmlAttribute) a;
            if (attr.getName().equals("list")) list = new ValueExpr(attr.getValue(), node);
            else if (attr.getName().equals("separator")) separator = attr.getValue();
            else throw new XmlParseException(SPEC.getName(node), "Unknown attribute " + attr.getName() + ".", node);
        }
        if (list == null) throw new XmlParseException(SPEC.getName(node), "Attribute list must be specified.", node);
    }

    @Override
    public void process(EvalContext context) throws HBaseException {
        node.evaluate(context, this, ctx -> {
            String text = list.evaluate(ctx);
            String[] values = text.isEmpty() ? new String[0] : text.split(Pattern.quote(separator));
            for (int i = 0; i < values.length; i++) {
                Row row = new Row();
                row.setAttribute("_value", values[i], false);
                row.setAttribute("_index", String.valueOf(i + 1), false);
                if (!node.evaluateIteration(ctx, row)) break;
            }
        });
    }
}
