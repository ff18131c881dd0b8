package PelmeDex;

import java.util.Map;

/**
 * An HBase scanner filter, written as the JSON of the HBase REST filter model (the scanner's
 * &lt;filter&gt;).
 */
public abstract class Filter {
    /** The operators of the HBase filter language, as the model's CompareOp names. */
    protected static final Map<String, String> compareOps = Map.of("=", "EQUAL", "!=", "NOT_EQUAL", "<", "LESS",
        "<=", "LESS_OR_EQUAL", ">", "GREATER", ">=", "GREATER_OR_EQUAL");
    /** The comparator prefixes of the filter language (upper case), as the model's comparator types. */
    protected static final Map<String, String> comparatorTypes = Map.of("BINARY", "BinaryComparator",
        "BINARYPREFIX", "BinaryPrefixComparator", "REGEXSTRING", "RegexStringComparator", "SUBSTRING", "SubstringComparator");

    /** The value the filter compares with. */
    protected String value;

    public void setValue(String value) {
        this.value = value;
    }

    /** The filter as JSON; null when it lets every row pass. */
    public abstract String toJson() throws HBaseException;
}
