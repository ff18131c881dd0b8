package PelmeDex;

/**
 * An aggregate function over the values of a column.
 */
public interface ApiFunction {

    String aggregateMin(String[] expressionValues, String[] attributeValues) throws HBaseException;
}
