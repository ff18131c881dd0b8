package PelmeDex;

/** The plan of a SELECT whose WHERE clause is built into an HBase filter: the filter builder tells it what HBase cannot filter. */
public class FilteredResultPlan extends PreparedQuery implements FilterListener {

    @Override
    public void addUnsupported(ConverterSpec condition) {
        setStatus(ConditionStatus.Partial);
    }
}
