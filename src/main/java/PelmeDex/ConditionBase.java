package PelmeDex;

/**
 * A condition element on an attribute of an item (the current one, or the row of the variable
 * item): when it holds, its body is evaluated, or its action (break or continue) is taken;
 * when it does not, its else.
 */
abstract class ConditionBase implements Evaluable {
    protected XmlElement node;
    protected ValueExpr attribute;
    protected ValueExpr item;
    protected ValueExpr value;
    /** The value compared with, kept while it does not change. */
    protected String compareValue;
    protected String action;
    /** equals, equalsignorecase or notnull. */
    protected String operator;

    public abstract String getTagName();

    @Override
    public void process(EvalContext context) throws HBaseException {
        node.evaluate(context, this, ctx -> {
            if (!holds(ctx)) {
                node.evaluateElse(ctx);
            } else if (action == null) {
                node.evaluateChildren(ctx);
            } else if (action.equalsIgnoreCase("break") || action.equalsIgnoreCase("continue")) {
                throw new ContinueSignal(node, action.equalsIgnoreCase("break"));
            } else {
                throw new HBaseException(getTagName(), "Unknown action " + action + ".");
            }
        });
    }

    private boolean holds(EvalContext context) throws HBaseException {
        Row row = item != null ? context.getRow(context.resolveName(item.evaluate(context))) : context.getCurrentRow();
        if (attribute == null) return !row.getAttributes().isEmpty();
        String actual = row.getValue(attribute.evaluate(context));
        if (operator.equals("notnull")) return actual != null;
        if (value.isDynamic() || compareValue == null) compareValue = value.evaluate(context);
        return operator.equals("equals") ? compareValue.equals(actual) : compareValue.equalsIgnoreCase(actual);
    }
}
