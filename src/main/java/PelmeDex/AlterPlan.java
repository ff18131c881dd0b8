package PelmeDex;

/** What an ALTER TABLE may do to a table's columns: the source object, the table and the features allowed. */
public class AlterPlan {
    public final SourceName source;
    public final TableReference table;
    public final FeatureSet features;

    public AlterPlan(SourceName source, TableReference table, FeatureSet features) {
        this.source = source;
        this.table = table;
        this.features = features;
    }
}
