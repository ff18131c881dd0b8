package PelmeDex;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Hashtable;
import java.util.List;

/**
 * Detects the data type of each column from its values: the narrowest type (bool, int, long,
 * double, date, datetime) that every value has, among those the options look for; else string.
 */
public class TypeDetector implements ColumnTypeMap {
    private static final List<String> NUMBERS = List.of("int", "long", "double");
    private static final List<String> DATES = List.of("date", "datetime");

    private final DetectionOptions options;
    /** The type of each column seen; empty while its values tell nothing. */
    private final Hashtable<String, String> types = new Hashtable<String, String>();

    public TypeDetector(DetectionOptions options) {
        this.options = options;
    }

    /** Takes a value of the column into the column's type. */
    public void observe(String column, String value) {
        String seen = types.get(column);
        String type = typeOf(value);
        if (type == null) {
            type = (seen == null) ? "" : seen;
        } else if (!StringUtil.isEmpty(seen) && !seen.equals(type)) {
            type = widen(seen, type);
        }
        types.put(column, type);
    }

    public boolean hasType(String column) {
        return !StringUtil.isEmpty(types.get(column));
    }

    public void setType(String column, String type) {
        types.put(column, type);
    }

    @Override
    public Hashtable getColumns() {
        return types;
    }

    @Override
    public String getDataType(String column) {
        return StringUtil.valueOrDefault(types.get(column), "string");
    }

    /** The type of one value; null when it tells nothing. */
    private String typeOf(String value) {
        if (StringUtil.isEmpty(value)) {
            return options.detectNulls ? null : "string";
        }
        String text = value.trim();
        if (options.detectBoolean && (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))) {
            return "bool";
        }
        if (text.matches("[-+]?\\d{1,18}")) {
            long number = Long.parseLong(text);
            if (options.detectInteger && number == (int) number) return "int";
            if (options.detectLong) return "long";
        }
        if (options.detectDouble && text.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) {
            return "double";
        }
        if (options.detectDate && parses(() -> LocalDate.parse(text))) {
            return "date";
        }
        if (options.detectTimestamp && (parses(() -> LocalDateTime.parse(text.replace(' ', 'T')))
                || parses(() -> OffsetDateTime.parse(text.replace(' ', 'T'))))) {
            return "datetime";
        }
        return "string";
    }

    private static boolean parses(Runnable parse) {
        try {
            parse.run();
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /** The type of a column with values of both types: the wider number or date type, else string. */
    private static String widen(String a, String b) {
        for (List<String> order : List.of(NUMBERS, DATES)) {
            if (order.contains(a) && order.contains(b)) {
                return order.get(Math.max(order.indexOf(a), order.indexOf(b)));
            }
        }
        return "string";
    }
}
