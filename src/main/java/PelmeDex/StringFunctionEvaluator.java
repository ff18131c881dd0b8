/*
 * Formats a value by returning "" for any value StringUtil.isEmpty accepts, and
 * StringUtil.transform of the value otherwise; params are ignored.
 */
package PelmeDex;

public class StringFunctionEvaluator extends FunctionHandler implements ValueFormatter {

    @Override
    public String evaluate(final String value, final String[] params) throws HBaseException {
        String result = null;
        if (StringUtil.isEmpty(value)) {
            result = "";
        }
        else {
            result = StringUtil.transform(value);
        }
        return result;
    }

}
