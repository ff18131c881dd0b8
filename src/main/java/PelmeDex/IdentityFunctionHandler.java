package PelmeDex;

public class IdentityFunctionHandler extends FunctionHandler
        implements ValueFormatter {

    //******************************************************************************
    // Public Methods
    //******************************************************************************

    /**
     * @param fullName
     *        The value to return
     * @param args
     *        The function arguments
     */
    @Override
    public String evaluate(String fullName, String[] args)
            throws HBaseException {
        if (fullName == null) {
            return null;
        }

        // Return the value unchanged
        return fullName;
    }
}
