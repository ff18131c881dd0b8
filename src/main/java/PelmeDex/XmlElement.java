package PelmeDex;

import java.util.Vector;

/**
 * An element of a script as written: its name, attributes, children and line, and the
 * Evaluable (handler) made from it, if it is a script element.
 */
public class XmlElement {
    private final String qualifiedName;
    private final XmlElement parent;
    private final Vector children = new Vector();
    /** The XmlAttributes, in the order written. */
    public final Vector attributes = new Vector();
    public final int line;
    public Evaluable handler;

    public XmlElement(String qualifiedName, XmlElement parent, int line) {
        this.qualifiedName = qualifiedName;
        this.parent = parent;
        this.line = line;
    }

    public XmlElement getParent() {
        return parent;
    }

    public String getQualifiedName() {
        return qualifiedName;
    }

    public Vector getChildren() {
        return children;
    }

    /** Evaluates the body for the element: its line is the location, an error leaving it is tracked. */
    public void evaluate(EvalContext context, Evaluable element, Evaluable body) throws HBaseException {
        context.setLine(line);
        context.enter(element);
        try {
            body.process(context);
        } catch (HBaseException e) {
            context.onError(element, e);
            throw e;
        } finally {
            context.exit(element);
        }
    }

    /** Evaluates the children in order, but the catches and elses; an error goes to catchError. */
    public void evaluateChildren(EvalContext context) throws HBaseException {
        try {
            for (Object child : children) {
                Evaluable e = ((XmlElement) child).handler;
                if (e != null && !(e instanceof CatchElement) && !(e instanceof ElseElement)) e.process(context);
            }
        } catch (HBaseException e) {
            catchError(context, e);
        }
    }

    /** Gives the error to the first catch child whose code it has; throws it again when none has. */
    public void catchError(EvalContext context, HBaseException error) throws HBaseException {
        for (Object child : children) {
            if (((XmlElement) child).handler instanceof CatchElement) {
                CatchElement c = (CatchElement) ((XmlElement) child).handler;
                c.setException(error);
                c.process(context);
                if (c.isValid()) return;
            }
        }
        throw error;
    }

    /** Evaluates the else children: the branch taken when the condition does not hold. */
    public void evaluateElse(EvalContext context) throws HBaseException {
        for (Object child : children) {
            if (((XmlElement) child).handler instanceof ElseElement) ((XmlElement) child).handler.process(context);
        }
    }

    /**
     * One pass of a loop's body with the row (its parent the current row) as current item; a continue ends
     * the pass; false when a break ends the loop.
     */
    public boolean evaluateIteration(EvalContext context, Row row) throws HBaseException {
        row.setParent(context.getCurrentRow());
        context.pushRow(row);
        try {
            evaluateChildren(context);
            return true;
        } catch (ContinueSignal signal) {
            return !signal.breaks;
        } finally {
            context.popRow();
        }
    }

    /** An item of the attributes, their values evaluated; the one named except is left out. */
    public AttributeItem evaluateAttributes(EvalContext context, String except) throws HBaseException {
        AttributeItem item = new AttributeItem();
        for (Object a : attributes) {
            XmlAttribute attribute = (XmlAttribute) a;
            if (!attribute.getName().equals(except)) {
                item.setAttribute(attribute.getName(), new ValueExpr(attribute.getValue(), this).evaluate(context), false);
            }
        }
        return item;
    }
}
