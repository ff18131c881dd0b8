package PelmeDex;

/**
 * The error of an operation: a code naming where it arose, and a message.
 */
public class HBaseException extends Exception {
    private final String code;
    private String details;

    public HBaseException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** Where the error arose, such as the script line; null when not known. */
    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
