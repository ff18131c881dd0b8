package PelmeDex;

public class ErrorCodeException extends RuntimeException {
    private int code = 0;

    public static String messageOf(Throwable t) {
        return t.getMessage();
    }

    public ErrorCodeException(Throwable t, int code, String msg) {
        super(msg, t);
        this.code = code;
    }
    
    public ErrorCodeException(int code, String msg) {
        this(null, code, msg);
    }

    public ErrorCodeException(String msg) {
        this(0, msg);
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "[" + getCode() + "] " + getMessage();
    }
}
