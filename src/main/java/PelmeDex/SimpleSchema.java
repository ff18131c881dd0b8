package PelmeDex;

import java.util.Arrays;

/**
 * The schema of a simple EDI element: data type, length range and, for ID elements, a code list.
 * Data types: 1 AN, 2 ID, 3 B, 4 N (implied decimal), 5 DT (date), 6 TM (time), 7 R (decimal).
 */
class SimpleSchema extends SchemaElement {
    private final int dataType;
    private final int minLength;
    private final int maxLength;
    private final String[] codes;

    /**
     * @param maxLength 0 or less for no maximum
     * @param codes     allowed values; none for any value
     */
    public SimpleSchema(String name, boolean optional, int dataType, int minLength, int maxLength, String... codes) {
        super(name, optional);
        this.dataType = dataType;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.codes = codes;
    }

    public int getDataType() {
        return dataType;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    /** Whether the value is in the code list; an absent value or an empty list passes. */
    public boolean isAllowedValue(String value) {
        return codes.length == 0 || StringUtil.isEmpty(value) || Arrays.asList(codes).contains(value);
    }
}
