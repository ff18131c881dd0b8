package PelmeDex;

/**
 * Logical operator
 *
 *
 */
public enum LogicalOperator {

    /**
     * The filter builder rejects Unknown with a parse error.
     */
    Unknown, And, Or
}
