package PelmeDex;

import java.util.Enumeration;

/**
 * Script element that runs its children only when the pending exception's code matches its code
 * attribute, and exposes the error details as $_error.
 */
public class CatchElement implements Evaluable {
    static final ElementSpec SPEC = new ElementSpec(
            "catch",
            "rsb:catch",
            "api:catch",
            "arc:catch");

    /**
     * Name of this executable element.
     */
    private String name = null;

    /** 
     * Error code(s) to match. If matched, the catch block will be executed.
     */
    private ValueExpr selector;

    /**
     * To store whether this element is valid, that is, should execute
     * its content. 
     */
    private boolean valid = false;

    /**
     * The evaluated error code selector.
     */
    private String errorCode;

    /**
     * The error message as a row.
     */
    private Row message;

    /**
     * The value to bind to in $_error.
     */
    private String errorKey = null;

    /**
     * The exception to be handled.
     */
    private HBaseException exception;

    /**
     * The xml element.
     */
    private XmlElement node;

    public CatchElement(XmlElement node)
        throws XmlParseException {
        this.node = node;
        this.name = SPEC.getName(node);

        valid = false;

        // The parent is validated first and must be a try, script, call or enum element; anywhere
        // else is a parse error.
        ElementValidator.validate(this.node.getParent());
        if (!(TryElement.SPEC.matches(this.node.getParent().getQualifiedName()) || ScriptElement.SPEC.matches(this.node.getParent().getQualifiedName()) || CallElement.SPEC.matches(this.node.getParent().getQualifiedName()) || EnumElement.SPEC.matches(this.node.getParent().getQualifiedName()))) {
            throw new XmlParseException(getName(),
                getName() + " is not allowed as a child of " +
                this.node.getParent().getQualifiedName() + ".", this.node);
        }

        // With no code attribute the selector stays "*". code is the only attribute accepted, and
        // any other one fails parsing.
        this.selector = new ValueExpr("*", this.node);

        Enumeration e = this.node.attributes.elements();

        while (e.hasMoreElements()) {
            XmlAttribute attr = (XmlAttribute) e.nextElement();
            String attrName = attr.getName();
            String attrValue = attr.getValue();

            if (attrName.equals("code")) {
                this.selector = new ValueExpr(attrValue, this.node);
            } else {
                throw new XmlParseException(getName(),
                    "Unknown attribute " + attrName + ".", this.node);
            }
        }
    }
    
    /**
     * Returns true if this element is valid, i.e. it is going to be
     * executed.
     * 
     * @return boolean: true if this element is valid.
     */
    public boolean isValid() {
        return this.valid;
    }

    /**
     * Handles the pending exception and, if it matches, evaluates each
     * child of the configured node.
     */
    @Override
    public void process(EvalContext context)
        throws HBaseException {
        context.setLine(node.line);
        context.enter(this);
        try {
            // Nothing runs unless setException supplied an exception, and valid then stays false.
            if (exception == null) {
                return;
            }
    
            valid = handleException(this, exception, context);
    
            if (valid) {
                try {
                    Enumeration enu = node.getChildren().elements();
                    while (enu.hasMoreElements()) {
                        Evaluable child =
                            (Evaluable)((XmlElement)enu.nextElement()).handler;
                        if (child != null) {
                            child.process(context);
                        }
                    }
                }
                finally {
                    // Runs even when a child throws, so the $_error row pushed by handleException
                    // is always popped.
                    finishHandling(this, context);
                }
            }
        }
        catch(HBaseException e) {
            // The error is reported to the context and rethrown; exit still runs through the
            // finally below.
            context.onError(this, e);
            throw e;
        }
        finally {
            context.exit(this);
        }
    }
    
    /**
     * Returns true and pushes the $_error row when the exception code matches. The caller must
     * then call finishHandling to pop that row.
     */
    public static boolean handleException(CatchElement element, HBaseException exception, EvalContext context) 
        throws HBaseException {
        if (exception == null) {
            return false;
        }
        // A static selector is evaluated once and its result is cached in errorCode. A dynamic one
        // is evaluated again on each call.
        if(element.selector.isDynamic() || element.errorCode == null) {
            element.errorCode = element.selector.evaluate(context);
        }
        if (Errors.matchesCode(exception.getCode(), element.errorCode)) {
            String message = exception.getMessage();
            // A missing message falls back to the stack trace text for both _message and
            // _description.
            if (message == null) {
                message = Errors.stackTraceOf(exception);
            }

            String stackTrace = Errors.stackTraceOf(exception);
            // Each cause in the chain adds an InnerException line with its message, followed by
            // its own stack trace, to _stacktrace.
            Throwable inner = exception;
            while (inner.getCause() != null) {
                inner = inner.getCause();
                stackTrace += System.getProperty("line.separator");
                stackTrace += "InnerException: " + inner.getMessage() + System.getProperty("line.separator");
                stackTrace += Errors.stackTraceOf(inner);
            }
            Row currentRow = context.getCurrentRow();

            // Set the values for $_error
            if(element.message == null || element.errorKey == null) {
                element.errorKey = context.resolveName("_error");
                element.message = context.getRow(element.errorKey);
            }
            element.message.setAttribute("_description", message, false);
            element.message.setAttribute("_message", message, false);
            element.message.setAttribute("_code", exception.getCode(), false);
            element.message.setAttribute("_details", exception.getDetails(), false);
            element.message.setAttribute("_stacktrace", stackTrace, false);
            // The row is reparented under the current row each time, because the enclosing row can
            // differ between matches.
            element.message.setParent(currentRow);

            context.pushRow(element.message);
            return true;
        }
        return false;
    }

    /**
     * Pops the row pushed by handleException, then clears its name and all values so the reused
     * row starts empty on the next match.
     */
    public static void finishHandling(CatchElement element, EvalContext context) throws HBaseException{
        context.popRow();
        element.message.setName(null);
        element.message.removeValue("*");
    }

    /**
     * Sets the exception to be handled by catch blocks.
     * 
     * @param ex    HBaseException: The exception to be handled.
     */
    public void setException(HBaseException ex) {
        // Resets valid so a match from an earlier exception is not reported before process runs.
        this.valid = false;
        this.exception = ex;
    }
    
    /**
     * Returns the name of this catch.
     * 
     * @return String
     */
    public String getName() {
        return name;
    }
}
