package PelmeDex;

/**
 * The break element: ends the enum or call it is in.
 */
public class BreakElement implements Evaluable {
    static final ElementSpec SPEC = new ElementSpec("break", "rsb:break", "api:break", "arc:break");

    private final XmlElement node;

    public BreakElement(XmlElement node) throws XmlParseException {
        this.node = node;
        XmlElement loop = node.getParent();
        while (loop != null && !EnumElement.SPEC.matches(loop.getQualifiedName()) && !CallElement.SPEC.matches(loop.getQualifiedName())) {
            loop = loop.getParent();
        }
        if (loop == null) throw new BreakOutsideLoopException(node);
    }

    @Override
    public void process(EvalContext context) throws HBaseException {
        context.setLine(node.line);
        throw new ContinueSignal(node, true);
    }
}
