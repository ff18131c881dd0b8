package PelmeDex;

/** HBase's RowFilter: the rows whose key compares with the value as the operator says. */
public class RowFilter extends Filter {
    private String comparatorType = "BinaryComparator";
    private String compareOp = "EQUAL";

    public RowFilter(String value) {
        this.value = value;
    }

    /** BinaryComparator, BinaryPrefixComparator or SubstringComparator. */
    public void setComparatorType(String comparatorType) {
        this.comparatorType = comparatorType;
    }

    /** A CompareOp name: EQUAL, NOT_EQUAL, LESS, ... */
    public void setCompareOp(String compareOp) {
        this.compareOp = compareOp;
    }

    @Override
    public String toJson() {
        // the model takes a substring as text, the other comparators' values in base64
        String text = comparatorType.equals("SubstringComparator") ? JsonEscaper.escape(value) : StringUtil.base64Encode(value);
        return "{\"type\":\"RowFilter\",\"op\":\"" + compareOp + "\",\"comparator\":{\"type\":\"" + comparatorType
            + "\",\"value\":\"" + text + "\"}}";
    }
}
