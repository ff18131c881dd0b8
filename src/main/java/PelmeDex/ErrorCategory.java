package PelmeDex;

/** The kinds of errors of a statement the engine runs, each with the code of its HBaseException. */
public enum ErrorCategory {
    /** The statement cannot run as it is written. */
    STMT("sql:statement"),
    /** A row of a batch failed. */
    BULK("sql:bulk");

    public final String code;

    ErrorCategory(String code) {
        this.code = code;
    }
}
