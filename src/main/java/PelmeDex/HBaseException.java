package PelmeDex;

/**
 * The error of an operation: a code naming where it arose, and a message.
 */
public class HBaseException extends Exception {
    private final String code;

    public HBaseException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
