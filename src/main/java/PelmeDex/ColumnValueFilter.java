/*
 * Describes a single-column value filter by column family, qualifier, compare operator, comparator
 * type and value, plus the if-missing and latest-version flags. Instances come either from
 * createFrom, which parses a parameter list, or from the no-argument constructor followed by the
 * setters. toJson then serializes the fields; family and qualifier are always base64-encoded
 * there.
 */
package PelmeDex;

import java.util.ArrayList;

class ColumnValueFilter extends Filter {
    public ColumnValueFilter() {
    }

    public ColumnValueFilter(String family, String qualifier, String op,
        String type, String value, boolean ifmissing, boolean latest) {
        this.family = family;
        this.qualifier = qualifier;
        this.compareOp = op;
        this.comparator = type;
        this.value = value;
        filterIfMissing = ifmissing;
        latestVersionOnly = latest;
    }

    String family;
    String qualifier;
    String compareOp;
    boolean filterIfMissing = false;
    boolean latestVersionOnly = true;
    String comparator;

    /**
     * Accepts four or six parameters, and the fourth must look like "TYPE:value", where TYPE is
     * matched case-insensitively against the keys of comparatorTypes. For
     * ["cf","q","=","binary:abc"], the type is looked up as "BINARY", the value is "abc",
     * filterIfMissing is false and latestVersionOnly is true. The operator is translated through
     * compareOps.
     */
    public static ColumnValueFilter createFrom(ArrayList<String> params)
        throws HBaseException {
        if (params != null) {
            if (params.size() == 4) {
                String comparator = params.get(3);
                int colon = comparator.indexOf(':');

                // indexOf finds the first colon, so the value may contain colons of its own:
                // "regex:a:b" gives type REGEX and value "a:b".
                if (colon != -1 && comparatorTypes.containsKey(comparator.substring(0, colon).toUpperCase())) {
                    String op = params.get(2);

                    op = compareOps.get(op);

                    String comparatorType = comparator.substring(0, colon);

                    comparatorType = comparatorType.toUpperCase();
                    comparatorType = comparatorTypes.get(comparatorType);

                    return new ColumnValueFilter(params.get(0),
                        params.get(1), op, comparatorType,
                        comparator.substring(colon + 1), false, true);
                }
            } else if (params.size() == 6) {
                String comparator = params.get(3);
                int colon = comparator.indexOf(':');

                if (colon != -1 && comparatorTypes.containsKey(comparator.substring(0, colon).toUpperCase())) {
                    String op = params.get(2);

                    op = compareOps.get(op);

                    String comparatorType = comparator.substring(0, colon);

                    comparatorType = comparatorType.toUpperCase();
                    comparatorType = comparatorTypes.get(comparatorType);

                    // The fifth and sixth parameters fall back to false and true, the same
                    // defaults as the four-parameter form.
                    return new ColumnValueFilter(params.get(0),
                        params.get(1), op, comparatorType,
                        comparator.substring(colon + 1),
                        StringUtil.toBoolean(params.get(4), false),
                        StringUtil.toBoolean(params.get(5), true));
                }
            }
        }

        // Reached for a null list, a size other than four or six, a comparator with no colon, or
        // an unknown comparator type.
        throw Errors.wrap(new ParseError("SingleColumnValueFilter expected four " +
                "or six parameters, such as SingleColumnValueFilter(family, " +
                "qualifier, compareOp, comparator:value)" +
                "or SingleColumnValueFilter(family, qualifier, compareOp, " +
                "comparator:value, filterIfMissing, getLatestVersionOnly)"));
    }

    public void setColumn(String columnName) {
        // "cf:q" sets family to cf and qualifier to q. When the split yields a single part, only
        // family changes and qualifier keeps its previous value.
        String[] columnp = ByteStringUtils.splitString(columnName, ":", false, false);

        family = columnp[0];

        if (columnp.length > 1) {
            qualifier = columnp[1];
        }
    }

    public void setOp(String op) {
        this.compareOp = op;
    }

    public void setComparator(String comparator) {
        this.comparator = comparator;
    }

    public void setFilterIfMissingFlag(boolean flag) {
        this.filterIfMissing = flag;
    }

    @Override
    public String toJson() throws HBaseException {
        StringBuilder sb = new StringBuilder();

        // The booleans are written as JSON literals. SubstringComparator and RegexStringComparator
        // values are only JSON-escaped, while every other comparator's value is base64-encoded
        // first.
        sb.append("{\"type\":\"SingleColumnValueFilter\"," +
            "\"op\":\"").append(compareOp).append("\"," + "\"family\":\"").append(JsonEscaper.escape(
                StringUtil.base64Encode(family))).append("\"," + "\"qualifier\":\"").append(JsonEscaper.escape(
                StringUtil.base64Encode(qualifier))).append("\"," + "\"ifMissing\":" +
            "").append(String.valueOf(filterIfMissing).toLowerCase()).append(",\"latestVersion\":" +
            "").append(String.valueOf(latestVersionOnly).toLowerCase()).append(",\"" +
            "comparator\":{" + "\"type\":\"").append(comparator).append("\"," +
            "\"value\":\"").append((comparator.equals("SubstringComparator") || comparator.equals("RegexStringComparator")) ? JsonEscaper.escape(value)
                : JsonEscaper.escape(StringUtil.base64Encode(value))).append("\"}}");

        return sb.toString();
    }
}
