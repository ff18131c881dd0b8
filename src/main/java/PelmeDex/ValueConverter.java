package PelmeDex;

import java.util.Locale;

/** Turns the values a statement reads into the text HBase keeps: as they are, or as a column's SQL type gives them. */
public class ValueConverter {

    /** The value as text (numbers without grouping, dates in the engine's format); null for null. */
    public String convert(Object value) {
        return Value.format(value, null, Value.DATE_FORMAT, Locale.US);
    }

    /** The value as text of the SQL type (java.sql.Types), a decimal to its scale; null for null. */
    public String convert(Object value, int sqlType, int scale) throws HBaseException {
        return AbstractQuery.toSqlValue(sqlType, new Value(sqlType, value, null), scale, null);
    }
}
