package PelmeDex;

public class IdentityFunctionHandler extends FunctionHandler
        implements ValueFormatter {

    //******************************************************************************
    // Public Methods
    //******************************************************************************

    /**
     * @param value
     *        The value to return
     * @param args
     *        The function arguments
     */
    @Override
    public String evaluate(String value, String[] args)
            throws HBaseException {
        // Returns the value unchanged; null stays null and args are ignored.
        if (value == null) {
            return null;
        }

        // Return the value unchanged
        return value;
    }
}
