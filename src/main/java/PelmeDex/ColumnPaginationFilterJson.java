/*
 * Holds a column pagination filter's limit and offset as raw strings, built from exactly two
 * parsed arguments, and renders them as a JSON object.
 */
package PelmeDex;

import java.util.ArrayList;

class ColumnPaginationFilterJson extends Filter {

    private String limit;

    private String offset;

    public ColumnPaginationFilterJson(String limit, String offset) {
        this.limit = limit;
        this.offset = offset;
    }

    public static ColumnPaginationFilterJson parse(ArrayList<String> val) throws HBaseException {
        // A null list, or any count other than two, leads to the wrapped ParseError below.
        if (val != null && val.size() == 2) {
            return new ColumnPaginationFilterJson(val.get(0), val.get(1));
        }
        throw Errors.wrap(new ParseError("ColumnPaginationFilter excepted two parameters, " +
                "such as ColumnPaginationFilter(limit, offset)"));
    }

    @Override
    public String toJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"type\":\"ColumnPaginationFilter\",");
        // Both values are written as escaped JSON strings. For example, limit 10 and offset 5 give
        // {"type":"ColumnPaginationFilter","limit":"10" ,"offset":"5"}.
        sb.append("\"limit\":\"").append(JsonEscaper.escape(limit)).append("\" ,\"offset\":\"")
                .append(JsonEscaper.escape(offset)).append("\"}");
        return sb.toString();
    }
}
