package PelmeDex;

/**
 * Turns the failures met while running an operation into HBaseExceptions.
 */
class Errors {

    public static HBaseException wrap(Throwable t) {
        if (t instanceof HBaseException) return (HBaseException) t;
        return wrap(t, new ParseError(ErrorCodeException.messageOf(t)));
    }

    public static HBaseException wrap(ParseError error) {
        return error;
    }

    /** The error, with the failure that caused it. */
    public static HBaseException wrap(Throwable cause, ParseError error) {
        error.initCause(cause);
        return error;
    }
}
