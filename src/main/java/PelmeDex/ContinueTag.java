package PelmeDex;

/**
 * An Tag implementation for continue.
 */
public class ContinueTag implements Evaluable {
    /**
     * Flow control element definition:
     *
     * <CONTINUE/>
     */
    static final ElementSpec CONTINUE_DEF =
            new ElementSpec("continue", "rsb:continue",
                    "api:continue", "arc:continue"
            );

    /**
     * The control's supported name
     */
    private String name = null;

    /**
     * Element data
     */
    private XmlElement element;

    // Constructor
    public ContinueTag(XmlElement continueElement)
            throws XmlParseException {
        // Set the members
        element = continueElement;

        // Parse the element
        name = CONTINUE_DEF.getName(element);

        // A continue tag takes no attributes; any attribute fails parsing at construction.
        if (element.attributes != null && element.attributes.size() != 0) {
            throw new XmlParseException(
                    getName(),
                    getName() + " should not have any attributes.",
                    element
            );
        }
    }


    /**
     * Registers this tag on the context and throws a continue signal
     * for the enclosing flow control to handle.
     */
    @Override
    public void process(EvalContext ctx)
            throws HBaseException {
        // Set the line number
        ctx.setLine(element.line);

        // Adds the current flow control tag to continue stack
        ctx.enter(this);

        // The finally block pops this tag from the context before the signal reaches the enclosing
        // flow control, so the stack stays balanced. The method never returns normally.
        try {
            // Then throw a continue error
            throw new ContinueSignal(element);
        } finally {
            // Release the flow control tag from stack
            ctx.exit(this);
        }
    }


    /**
     * Returns the name of the tag.
     */
    public String getName() {
        // Returns the element name matched by CONTINUE_DEF, which is one of its four accepted
        // names.
        return name;
    }
}
