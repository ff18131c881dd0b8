package PelmeDex;

import java.util.Hashtable;

/** What a statement is prepared with: the statement, its parameters' values and further properties (such as DataMetadata, the table's metadata). */
public class EvaluationContext {
    private final Query query;
    private final ParameterList parameters;
    private Hashtable properties = new Hashtable();

    public EvaluationContext(Query query, ParameterList parameters) {
        this.query = query;
        this.parameters = parameters;
    }

    public Query getQuery() {
        return query;
    }

    public ParameterList getParameters() {
        return parameters;
    }

    public void setProperties(Hashtable properties) {
        this.properties = properties;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}
