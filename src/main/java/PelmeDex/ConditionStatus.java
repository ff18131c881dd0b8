package PelmeDex;

/** How much of a WHERE clause the HBase filter covers. */
public enum ConditionStatus {
    /** Some conditions are left to the SQL engine. */
    Partial
}
