package PelmeDex;

import java.text.MessageFormat;

/**
 * The errors of formula functions: the code is the function's name.
 */
class FormulaErrors {

    /** The error of the function; {0}, {1}... in the message are the arguments. */
    public static HBaseException create(String function, String message, Object[] arguments) {
        return new HBaseException(function, function + ": " + MessageFormat.format(message, arguments));
    }
}
