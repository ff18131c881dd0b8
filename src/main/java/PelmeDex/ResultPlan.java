package PelmeDex;

/** How a SELECT's rows are made: the select items, the conditions, the order and the most rows. */
public interface ResultPlan {

    TypedList<ConverterSpec> getColumns();

    /** The conditions the rows must meet; null for none. */
    FilterSet getCriteria();

    TypedList<ConverterSpec> getOrder();

    /** The most rows; -1 for all. */
    int getLimit();
}
