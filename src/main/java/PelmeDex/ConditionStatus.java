package PelmeDex;

/** How much of a WHERE clause the HBase filter covers. */
public enum ConditionStatus {
    /** HBase filters by the whole clause. */
    Full,
    /** Some conditions are left to the SQL engine. */
    Partial,
    /** HBase is sent no filter: the SQL engine filters by the whole clause. */
    None
}
