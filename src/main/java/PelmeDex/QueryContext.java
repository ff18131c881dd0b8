/*
 * Immutable holder that bundles a query owner, two query parts, column converter specs and a name,
 * so they can be passed around together. getColumns returns the stored array itself, so any change
 * made through it is seen by every holder.
 */
package PelmeDex;

public class QueryContext {
    private final QueryOwner owner;
    private final QueryPart first;
    private final QueryPart second;
    private final ConverterSpec[] columns;
    private final String name;

    public QueryContext(QueryOwner owner, QueryPart first, QueryPart second,
        ConverterSpec[] columns, String name) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.columns = columns;
        this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the owner
     */
    public QueryOwner getOwner() {
        return owner;
    }

    /**
     * @return the first
     */
    public QueryPart getFirst() {
        return first;
    }

    /**
     * @return the second
     */
    public QueryPart getSecond() {
        return second;
    }

    /**
     * @return the columns
     */
    public ConverterSpec[] getColumns() {
        return columns;
    }
}
