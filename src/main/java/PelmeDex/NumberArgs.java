package PelmeDex;

/**
 * The number arguments of formula functions.
 */
class NumberArgs {

    /** Parses the argument into value[0]; false when it is not a number. */
    public static boolean parseDouble(String argument, double[] value) {
        try {
            value[0] = Double.parseDouble(argument.trim());
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    public static void invalidArgument(String function, String argument) throws HBaseException {
        throw FormulaErrors.create(function, "The argument ''{0}'' is not valid.", new Object[] {argument});
    }
}
