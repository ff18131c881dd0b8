package PelmeDex;

import java.math.BigDecimal;

public class MinAggregate implements ApiFunction {

    /**
     * Api class used to get the minimum of array of passed in values
     * @param expressionValues	the values that are passed from the select statement into the api method
     * @param attributeValues	any attributes that are set on the columns into the api
     * @return the minimum value from the array of values passed in
     */
    @Override
    public String aggregateMin(String[] expressionValues, String[] attributeValues) throws HBaseException
    {
        BigDecimal minimum = null;
        for (int valuesIdx = 0; valuesIdx < expressionValues.length; valuesIdx++ )
        {
            BigDecimal currentValue = StringUtil.toDecimal(expressionValues[valuesIdx], null);

            // save the first value as the minimum (a blank or non-numeric entry is no value)
            if (minimum == null)
            {
                minimum = currentValue;
            }
            // check against our existing minimum to see if it is smaller than it
            else if (currentValue != null)
            {
                minimum = minimum.min(currentValue);
            }
        }
        return (minimum == null) ? BigDecimal.ZERO.toPlainString() : minimum.toPlainString();
    }
}
