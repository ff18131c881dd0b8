package PelmeDex;

/**
 * The base of the script's functions. forName gives the function of a name as the formatter
 * of [value | name(params)]: the value is a formula's first argument, or one of the values
 * an aggregate takes.
 */
public abstract class FunctionHandler {

    public static ValueFormatter forName(String name) throws HBaseException {
        return switch (name.toLowerCase()) {
            case "asin" -> (value, params) -> new AsinFunction().evaluate(arguments(value, params));
            case "min" -> (value, params) -> new MinAggregate().aggregateMin(arguments(value, params), new String[0]);
            case "identity" -> new IdentityFunctionHandler();
            case "string" -> new StringFunctionEvaluator();
            default -> throw new HBaseException("rsb:function", "Unknown function " + name + ".");
        };
    }

    private static String[] arguments(String value, String[] params) {
        String[] args = new String[params.length + 1];
        args[0] = value;
        System.arraycopy(params, 0, args, 1, params.length);
        return args;
    }
}
