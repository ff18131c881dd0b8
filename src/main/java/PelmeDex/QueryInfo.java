package PelmeDex;

/** What a statement runs with: the options it is given. */
public interface QueryInfo {

    /** The option's value for the statement. */
    Object getOption(ConnectionProperty option);
}
