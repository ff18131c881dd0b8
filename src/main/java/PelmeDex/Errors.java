package PelmeDex;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;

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

    /** The error for a row or table that does not exist (code hbase:notfound). */
    public static HBaseException notFound(ParseError error) {
        HBaseException notFound = new HBaseException("hbase:notfound", error.getMessage());
        notFound.initCause(error);
        return notFound;
    }

    /** Whether an error code is among the selector's comma-separated codes, each may hold * and ? wildcards. */
    public static boolean matchesCode(String code, String selector) {
        if (code == null || selector == null) return false;
        for (String pattern : selector.split(",")) {
            if (Wildcards.matches(code, pattern.trim())) return true;
        }
        return false;
    }

    public static String stackTraceOf(Throwable t) {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        return trace.toString();
    }

    /** Whether the error only means that what a statement names is not there (hbase:notfound), so that the statement may be ignored. */
    public static boolean isIgnorable(Exception e) {
        return e instanceof HBaseException && "hbase:notfound".equals(((HBaseException) e).getCode());
    }

    /** The error of the category (its code) with the message. */
    public static HBaseException create(ErrorCategory category, String message) {
        return new HBaseException(category.code, message);
    }

    /** The error of the category with the message, its arguments put in as MessageFormat does. */
    public static HBaseException format(ErrorCategory category, String message, Object[] arguments) {
        return create(category, MessageFormat.format(message, arguments));
    }
}
