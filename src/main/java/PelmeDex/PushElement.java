package PelmeDex;

/**
 * The push element: gives the script's callback an item of its attributes, their values evaluated.
 */
public class PushElement implements Evaluable {
    static final ElementSpec SPEC = new ElementSpec("push", "rsb:push", "api:push", "arc:push");

    private final XmlElement node;

    public PushElement(XmlElement node) {
        this.node = node;
    }

    @Override
    public void process(EvalContext context) throws HBaseException {
        node.evaluate(context, this, ctx -> ctx.getCallback().onEvent(ctx, node.evaluateAttributes(ctx, null)));
    }
}
