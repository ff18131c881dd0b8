package PelmeDex;

/**
 * The root element of a script: a try whose location (the script's address) is on the call
 * stack while it runs.
 */
public class ScriptElement extends TryElement {
    static final ElementSpec SPEC = new ElementSpec("script", "rsb:script", "api:script", "arc:script");

    String location;

    public ScriptElement(XmlElement node) {
        super(node);
    }

    @Override
    public void process(EvalContext context) throws HBaseException {
        context.callStack.push(location);
        try {
            super.process(context);
        } finally {
            context.callStack.pop();
        }
    }
}
