package PelmeDex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A value written in a script: text where each [name] stands for the value of name in the
 * current item ([var.name]: in the row of the variable var), passed through the functions
 * that follow it: [name | fn | fn(a, b)]. A missing value is empty.
 */
public class ValueExpr {
    private static final Pattern REFERENCE =
        Pattern.compile("\\[([A-Za-z_$][\\w.:#$]*)((?:\\s*\\|\\s*\\w+(?:\\([^)]*\\))?)*)\\s*\\]");
    private static final Pattern CALL = Pattern.compile("\\|\\s*(\\w+)(?:\\(([^)]*)\\))?");

    private final String text;
    private final boolean dynamic;

    public ValueExpr(String text, XmlElement node) {
        this.text = text;
        this.dynamic = REFERENCE.matcher(text).find();
    }

    /** Whether the text names values; one that does not is evaluated without a context. */
    public boolean isDynamic() {
        return dynamic;
    }

    public String evaluate(EvalContext context) throws HBaseException {
        if (!dynamic) return text;
        StringBuilder result = new StringBuilder();
        Matcher reference = REFERENCE.matcher(text);
        while (reference.find()) {
            String value = lookup(context, reference.group(1));
            for (Matcher call = CALL.matcher(reference.group(2)); call.find(); ) {
                String args = call.group(2);
                String[] params = args == null || args.isBlank() ? new String[0] : args.trim().split("\\s*,\\s*");
                value = FunctionHandler.forName(call.group(1)).evaluate(value, params);
            }
            reference.appendReplacement(result, Matcher.quoteReplacement(value));
        }
        reference.appendTail(result);
        return result.toString();
    }

    private static String lookup(EvalContext context, String name) {
        int dot = name.indexOf('.');
        Row row = dot < 0 ? context.getCurrentRow() : context.getRow(context.resolveName(name.substring(0, dot)));
        String value = row.getValue(name.substring(dot + 1));
        return value == null ? "" : value;
    }
}
