/*
 * Builds a single-column value filter from parsed string arguments and renders it as a JSON object
 * of type SingleColumnValueExcludeFilter. parse maps the textual compare operator and comparator
 * type through the lookup tables compareOps and comparatorTypes. toJson Base64-encodes the family,
 * the qualifier and most comparator values.
 */
package PelmeDex;

import java.util.ArrayList;

class SingleColumnValueExcludeFilter extends Filter {
    String family;
    String qualifier;
    String compareOp;
    /**
     * The defaults of false and true match the ones parse uses when only four arguments are given.
     */
    boolean filterIfMissing = false;
    boolean latestVersionOnly = true;
    String comparator;

    public SingleColumnValueExcludeFilter(
            String family,
            String qualifier,
            String compareOp,
            String comparator,
            String value,
            boolean filterIfMissing,
            boolean latestVersionOnly) {
        this.family = family;
        this.qualifier = qualifier;
        this.compareOp = compareOp;
        this.comparator = comparator;
        // value is not declared here; it is stored in the field inherited from Filter.
        this.value = value;
        this.filterIfMissing = filterIfMissing;
        this.latestVersionOnly = latestVersionOnly;
    }

    public static SingleColumnValueExcludeFilter parse(ArrayList<String> strs)
            throws HBaseException {
        SingleColumnValueExcludeFilter filter = null;

        if (strs != null) {
            // The fourth argument must look like type:value and is split at the first colon, so
            // regexstring:a:b gives type REGEXSTRING and value a:b.
            if (strs.size() == 4) {
                String typeComparator = strs.get(3);
                int colonIndx = typeComparator.indexOf(':');
                // Without a colon no filter is created, and the error below is thrown.
                if (colonIndx != -1) {
                    // The operator text and the upper-cased comparator type are used as keys into
                    // the shared tables; an unknown type leaves comparator null.
                    filter =
                            new SingleColumnValueExcludeFilter(
                                    strs.get(0),
                                    strs.get(1),
                                    compareOps.get(strs.get(2)),
                                    comparatorTypes.get(typeComparator.substring(0, colonIndx).toUpperCase()),
                                    typeComparator.substring(colonIndx + 1),
                                    false,
                                    true);
                }
            } else if (strs.size() == 6) {
                String typeComparator = strs.get(3);
                int colonIndx = typeComparator.indexOf(':');
                if (colonIndx != -1) {
                    // The six-argument form reads filterIfMissing and latestVersionOnly through
                    // toBoolean, passing false and true as the fallbacks.
                    filter =
                            new SingleColumnValueExcludeFilter(
                                    strs.get(0),
                                    strs.get(1),
                                    compareOps.get(strs.get(2)),
                                    comparatorTypes.get(typeComparator.substring(0, colonIndx).toUpperCase()),
                                    typeComparator.substring(colonIndx + 1),
                                    StringUtil.toBoolean(strs.get(4), false),
                                    StringUtil.toBoolean(strs.get(5), true));
                }
            }

            // A filter is returned only when the comparator type was found. A wrong argument
            // count, a null list, a missing colon or an unknown type all end in the same error.
            if (filter != null && filter.comparator != null) {
                return filter;
            }
        }

        throw Errors.wrap(
                new ParseError(
                        "SingleColumnValueExcludeFilter expected four or six parameters, such as SingleColumnValueExcludeFilter(family, qualifier, compareOp, comparator:value)or SingleColumnValueExcludeFilter(family, qualifier, compareOp, comparator:value, filterIfMissing, getLatestVersionOnly)"));
    }

    @Override
    public String toJson() throws HBaseException {
        StringBuilder builder = new StringBuilder();
        // The family and qualifier are Base64-encoded before JSON escaping. Substring and regex
        // comparators carry their value as plain escaped text, and every other comparator gets it
        // Base64-encoded, so value abc under any other comparator is sent as YWJj.
        builder.append("{\"type\":\"SingleColumnValueExcludeFilter\",\"op\":\"")
                .append(compareOp)
                .append("\",\"family\":\"")
                .append(JsonEscaper.escape(StringUtil.base64Encode(family)))
                .append("\",\"qualifier\":\"")
                .append(JsonEscaper.escape(StringUtil.base64Encode(qualifier)))
                .append("\",\"ifMissing\":")
                .append(String.valueOf(filterIfMissing).toLowerCase())
                .append(",\"latestVersion\":")
                .append(String.valueOf(latestVersionOnly).toLowerCase())
                .append(",\"comparator\":{\"type\":\"")
                .append(comparator)
                .append("\",\"value\":\"")
                .append(
                        comparator.equals("SubstringComparator") || comparator.equals("RegexStringComparator")
                                ? JsonEscaper.escape(value)
                                : JsonEscaper.escape(StringUtil.base64Encode(value)))
                .append("\"}}");
        return builder.toString();
    }
}
