package PelmeDex;

import java.util.Hashtable;

/**
 * What a statement is prepared with: the statement and further properties (such as DataMetadata, the
 * table's metadata). The parameters' values are given to the provider again when the statement runs.
 */
public class EvaluationContext {
    private final Query query;
    private Hashtable properties = new Hashtable();

    public EvaluationContext(Query query, ParameterList parameters) {
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }

    public void setProperties(Hashtable properties) {
        this.properties = properties;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}
