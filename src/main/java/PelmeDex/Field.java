package PelmeDex;

/**
 * A typed fixed value of a segment schema, such as the segment's id (data type 2, ID).
 */
class Field {
    private final int dataType;
    private final String value;

    public Field(int dataType, String value) {
        this.dataType = dataType;
        this.value = value;
    }

    public int getDataType() {
        return dataType;
    }

    public String getValue() {
        return value;
    }
}
