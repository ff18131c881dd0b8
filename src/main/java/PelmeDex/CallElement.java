package PelmeDex;

import java.util.Vector;

/**
 * The call element: reads the feed op names (an operation of the connector, a feed address,
 * a saved feed) with its other attributes as the input, and evaluates its body once for each
 * item read. An error of the call goes to its catches.
 */
public class CallElement implements Evaluable {
    static final ElementSpec SPEC = new ElementSpec("call", "rsb:call", "api:call", "arc:call");

    private final XmlElement node;
    private ValueExpr op;

    public CallElement(XmlElement node) throws XmlParseException {
        this.node = node;
        for (Object a : node.attributes) {
            XmlAttribute attr = (XmlAttribute) a;
            if (attr.getName().equals("op")) op = new ValueExpr(attr.getValue(), node);
        }
        if (op == null) throw new XmlParseException(SPEC.getName(node), "Attribute op must be specified.", node);
    }

    @Override
    public void process(EvalContext context) throws HBaseException {
        node.evaluate(context, this, ctx -> {
            Vector items;
            try {
                FeedCache feed = new FeedCache(ctx, (String) ctx.callStack.peek(), op.evaluate(ctx));
                items = ctx.process(feed, node.evaluateAttributes(ctx, "op"), null, null);
            } catch (HBaseException e) {
                node.catchError(ctx, e);
                return;
            }
            for (Object item : items) {
                Row row = new Row();
                row.mergeItem((AttributeItem) item);
                if (!node.evaluateIteration(ctx, row)) break;
            }
        });
    }
}
