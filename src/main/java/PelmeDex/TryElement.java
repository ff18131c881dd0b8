package PelmeDex;

/**
 * The try element: evaluates its body; an error in it goes to its catches.
 */
public class TryElement implements Evaluable {
    static final ElementSpec SPEC = new ElementSpec("try", "rsb:try", "api:try", "arc:try");

    protected final XmlElement node;

    public TryElement(XmlElement node) {
        this.node = node;
    }

    @Override
    public void process(EvalContext context) throws HBaseException {
        node.evaluate(context, this, node::evaluateChildren);
    }
}
