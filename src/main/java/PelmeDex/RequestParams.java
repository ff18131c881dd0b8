package PelmeDex;

/**
 * Checks the inputs an operation needs.
 */
class RequestParams {

    public static void require(String name, ExecutionContext context) throws HBaseException {
        if (StringUtil.isEmpty(context.getInputValue(name)))
            throw new ParseError("The input " + name + " is required.");
    }
}
