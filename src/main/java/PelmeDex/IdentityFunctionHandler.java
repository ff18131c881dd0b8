package PelmeDex;

public class IdentityFunctionHandler extends FunctionHandler
        implements ScalarFunction {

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
    public String passThrough(String fullName, String[] args)
            throws HBaseException {
        if (fullName == null) {
            return null;
        }

        // Return the value unchanged
        return fullName;
    }
}
