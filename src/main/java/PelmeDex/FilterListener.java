package PelmeDex;

/**
 * Told by the filter builder about the conditions of a WHERE clause that HBase cannot filter
 * (or only in part), so that the SQL engine filters the rows it gets back itself.
 */
public interface FilterListener {

    void setStatus(ConditionStatus status);

    void addUnsupported(ConverterSpec condition);
}
