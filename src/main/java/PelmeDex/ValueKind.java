package PelmeDex;

/** The kind of a Value. */
public enum ValueKind {
    NUMBER, BOOLEAN, NULL, STRING, DATETIME, BINARY, UNKNOWN
}
