package PelmeDex;

/** The kinds of messages a connection logs. */
public enum LogCategory {
    /** About a statement run, such as one that was ignored. */
    STATEMENT
}
