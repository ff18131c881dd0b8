package PelmeDex;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Represents a value returned from a query.
 */
public final class Value implements Copyable {
    /**
     * Default date format that the sqlType constructors apply when none is preferred. The
     * ValueKind constructors leave dateFormat null, so their values skip date patterns.
     */
    public static final DateFormats DATE_FORMAT;
    private static Value NULL_VALUE;
    private static Value EMPTY_STRING_VALUE;
    private static final Value TRUE_VALUE;
    private static final Value FALSE_VALUE;
    private int sqlType;
    private ValueKind kind;
    private TypeInfo typeInfo;
    private Object value;
    private Locale locale;
    private DateTime parsedValue;
    private DateFormats dateFormat;

    /**
     * Create a value object with data retrieved from a query.
     *
     * @param kind Kind of value.
     * @param value The value returned from a query.
     */
    public Value(ValueKind kind, String value) {
        this(kind, value, Locale.US);
    }

    /**
     * Create a value object with data retrieved from a query.
     *
     * @param kind Kind of value.
     * @param value The value returned from a query.
     * @param locale Locale of the value.
     */
    public Value(ValueKind kind, String value, Locale locale) {
        this.dateFormat = null;
        this.kind = kind;

        // A NUMBER string takes its SQL type from how it parses: "42" gives INTEGER, "3000000000"
        // gives BIGINT, and "1.50" or unparseable text gives DECIMAL.
        if (kind == ValueKind.NUMBER) {
            try {
                Object n = parseNumber(value, locale);

                if (n instanceof Integer) {
                    this.sqlType = Types.INTEGER;
                } else if (n instanceof Long) {
                    this.sqlType = Types.BIGINT;
                } else {
                    this.sqlType = Types.DECIMAL;
                }
            } catch (Exception any) {
                this.sqlType = Types.DECIMAL;
            }
        } else if (kind == ValueKind.BOOLEAN) {
            this.sqlType = Types.BOOLEAN;
        } else {
            this.sqlType = Types.VARCHAR;
        }

        this.value = value;
        this.locale = locale;
    }

    /**
     * Instantiates a new value.
     *
     * @param sqlType the sql type
     * @param value the value
     * @param perferredDateFormat the perferred date format
     */
    public Value(int sqlType, Object value, DateFormats perferredDateFormat) {
        this(sqlType, value, perferredDateFormat, Locale.US, null);
    }

    /**
     * Instantiates a new value.
     *
     * @param sqlType the sql type
     * @param value the value
     * @param perferredDateFormat the perferred date format
     * @param typeInfo the ptype of the value
     */
    public Value(int sqlType, Object value, DateFormats perferredDateFormat,
        TypeInfo typeInfo) {
        this(sqlType, value, perferredDateFormat, Locale.US, typeInfo);
    }

    /**
     * Instantiates a new value.
     *
     * @param sqlType the sql type
     * @param value the value
     * @param perferredDateFormat the perferred date format
     * @param locale the locale
     * @param typeInfo the ptype of the value
     */
    public Value(int sqlType, Object value, DateFormats perferredDateFormat,
        Locale locale, TypeInfo typeInfo) {
        this.dateFormat = null;
        this.sqlType = sqlType;
        // The kind is derived from sqlType, except that a null value always gives the NULL kind.
        this.kind = kindOf(sqlType, value);
        this.value = value;
        this.locale = locale;

        // A null preferred format falls back to DATE_FORMAT, so values from these constructors
        // always have a date format.
        if (perferredDateFormat != null) {
            this.dateFormat = perferredDateFormat;
        } else {
            this.dateFormat = Value.DATE_FORMAT;
        }

        this.typeInfo = typeInfo;
    }

    private Value() {
        this.dateFormat = null;
    }

    public int getSqlType() {
        return this.sqlType;
    }

    /**
     * A value of kind NULL counts as null even when it holds an object; NULL_VALUE, for example,
     * holds the text "NULL".
     */
    public boolean isNull() {
        return this.value == null || this.kind == ValueKind.NULL;
    }

    /**
     * Gets the value kind.
     *
     * @return the kind
     */
    public ValueKind getKind() {
        return this.kind;
    }

    /**
     * Gets the ptype of the value.
     *
     * @return the typeInfo
     */
    public TypeInfo getTypeInfo() {
        return this.typeInfo;
    }

    /**
     * Gets the locale.
     *
     * @return the locale
     */
    public Locale getLocale() {
        return this.locale;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public Object getValue() {
        return this.value;
    }

    /**
     * Returns the value as a string.
     * @param nullValue value to return if this value is null
     *
     * @return String
     */
    public String getString(String nullValue) {
        return getString(nullValue, this.locale);
    }

    /**
     * Returns the value as a string.
     * @param nullValue value to return if this value is null
     * @param numberLocale the locale to format numbers with
     *
     * @return String
     */
    public String getString(String nullValue, Locale numberLocale) {
        // A null value returns nullValue unformatted. numberLocale affects only Float, Double and
        // BigDecimal values.
        if (!this.isNull()) {
            return format(this.value, nullValue, this.dateFormat,
                numberLocale);
        } else {
            return nullValue;
        }
    }

    /**
     * Returns the value as a string.
     * @param value the value to format
     * @param nullValue value to return if the value is null
     * @param dateFormat the format to use to format date time values
     * @param numberFormat the locale to format numbers with
     *
     * @return String
     */
    public static String format(Object value, String nullValue,
        DateFormats dateFormat, Locale numberFormat) {
        if (value != null) {
            if (dateFormat != null) {
                if (value instanceof DateTime) {
                    // DateTime kinds 1 and 2 prefer the date-time and time patterns and fall back
                    // to pattern. Any other kind falls through to the number and toString handling
                    // below.
                    int type = ((DateTime) value).getKind();

                    if (type == 0) {
                        return ((DateTime) value).format(dateFormat.pattern);
                    } else if (type == 1) {
                        return ((DateTime) value).format((dateFormat.dateTimePattern != null)
                            ? dateFormat.dateTimePattern : dateFormat.pattern);
                    } else if (type == 2) {
                        return ((DateTime) value).format((dateFormat.timePattern != null)
                            ? dateFormat.timePattern : dateFormat.pattern);
                    }
                } else if (value instanceof TimeValue) {
                    // A TimeValue is formatted only when a time pattern is set; otherwise it uses
                    // toString.
                    if (!StringUtil.isEmpty(dateFormat.timePattern)) {
                        TimeValue.FormatOptions context = new TimeValue.FormatOptions();
                        context.pattern = dateFormat.timePattern;

                        return ((TimeValue) value).format(context);
                    }
                }
            }

            if (numberFormat != null) {
                if (value instanceof Float) {
                    NumberFormat f = NumberFormat.getInstance(numberFormat);

                    // With no fraction limit and no grouping, digits are not cut to NumberFormat's
                    // default of three and no separators are added. Example: 1234.5678 in a German
                    // locale gives "1234,5678".
                    f.setMaximumFractionDigits(Integer.MAX_VALUE);
                    f.setGroupingUsed(false);

                    // the float's own shortest decimal, not the binary digits widening to double brings
                    return f.format(Double.parseDouble(value.toString()));
                } else if (value instanceof Double) {
                    NumberFormat f = NumberFormat.getInstance(numberFormat);

                    f.setMaximumFractionDigits(Integer.MAX_VALUE);
                    f.setGroupingUsed(false);

                    return f.format(((Double) value));
                } else if (value instanceof BigDecimal) {
                    NumberFormat f = NumberFormat.getInstance(numberFormat);

                    f.setMaximumFractionDigits(Integer.MAX_VALUE);
                    f.setGroupingUsed(false);

                    return f.format(value);
                }
            }

            return value.toString();
        } else {
            return nullValue;
        }
    }

    /**
     * Returns the value as a date time object.
     * @param nullValue value to return if this value is null
     *
     * @return DateTime
     *
     * @throws Exception on error
     */
    public DateTime getDateTime(DateTime nullValue)
        throws Exception {
        // Only values parsed from text are cached. A DateTime value is returned directly, and null
        // or empty text returns nullValue each time without caching.
        if (this.parsedValue == null) {
            if (this.value instanceof DateTime) {
                return (DateTime) this.value;
            } else if (this.isNull() || (this.value instanceof String &&
                    StringUtil.isEmpty((String) this.value))) {
                return nullValue;
            }

            this.parsedValue = DateTime.parse(getString(null));
        }

        return this.parsedValue;
    }

    /**
     * Returns the value as an int32.
     * @param nullValue value to return if this value is null
     *
     * @return int
     *
     * @throws Exception on error
     */
    public int getInt(int nullValue)
        throws Exception {
        // The numeric getters parse the formatted string with this value's locale, so they work
        // for stored text and stored numbers alike.
        return parseInt(getString(null), nullValue);
    }

    private int parseInt(String value, int nullValue)
        throws Exception {
        return StringUtil.parseInt(value, nullValue, this.locale);
    }

    /**
     * Returns the value as an long.
     * @param nullValue value to return if this value is null
     *
     * @return long
     *
     * @throws Exception on error
     */
    public long getLong(long nullValue)
        throws Exception {
        return parseLong(getString(null), nullValue);
    }

    private long parseLong(String value, long nullValue)
        throws Exception {
        return StringUtil.parseLong(value, nullValue, this.locale);
    }

    /**
     * Returns the value as a double.
     * @param nullValue value to return if this value is null
     *
     * @return double
     *
     * @throws Exception on error
     */
    public double getDouble(double nullValue)
        throws Exception {
        return StringUtil.parseDouble(getString(null), nullValue,
            this.locale);
    }

    /**
     * Returns the value as a float.
     * @param nullValue value to return if this value is null
     *
     * @return float
     *
     * @throws Exception on error
     */
    public float getFloat(float nullValue)
        throws Exception {
        return StringUtil.parseFloat(getString(null), nullValue,
            this.locale);
    }

    /**
     * Returns the value as a BigDecimal.
     * @param nullValue value to return if this value is null
     *
     * @return BigDecimal
     *
     * @throws Exception on error
     */
    public BigDecimal getDecimal(BigDecimal nullValue)
        throws Exception {
        return parseDecimal(getString(null), nullValue);
    }

    private BigDecimal parseDecimal(String value, BigDecimal nullValue)
        throws Exception {
        return StringUtil.parseDecimal(value, nullValue, this.locale);
    }

    /**
     * Returns the value according to this value's sql type.
     * @param nullValue value to return if this value is null
     *
     * @return Object
     *
     * @throws Exception on error
     */
    public Object getObject(Object nullValue)
        throws Exception {
        String value = getString(null);

        if (value == null) {
            return nullValue;
        }

        // Integer SQL types come back as Integer, BIGINT as Long and other NUMBER kinds as
        // BigDecimal; anything else returns the stored object unchanged.
        if ((this.sqlType == Types.SMALLINT) ||
                (this.sqlType == Types.INTEGER) ||
                (this.sqlType == Types.TINYINT)) {
            return parseInt(value, 0);
        } else if (this.sqlType == Types.BIGINT) {
            return parseLong(value, 0L);
        } else if (this.kind == ValueKind.NUMBER) {
            return parseDecimal(value, BigDecimal.ZERO);
        } else { return this.value; }
    }

    /**
     * Returns the value as a boolean.
     * @param nullValue value to return if this value is null
     *
     * @return boolean
     *
     * @throws Exception on error
     */
    public boolean getBoolean(boolean nullValue)
        throws Exception {
        return StringUtil.toBoolean(getString(null), nullValue);
    }

    /**
    * Return null value.
    *
    * @return the value
    */
    public static Value nullValue() {
        return Value.NULL_VALUE;
    }

    /**
    * Return Empty String Value.
    *
    * @return the Value
    */
    public static Value emptyStringValue() {
        return Value.EMPTY_STRING_VALUE;
    }

    /**
    * Return true value.
    *
    * @return the Value
    */
    public static Value trueValue() {
        return Value.TRUE_VALUE;
    }

    /**
    * Return false value.
    *
    * @return the Value
    */
    public static Value falseValue() {
        return Value.FALSE_VALUE;
    }

    private static ValueKind kindOf(int sqlType,
        Object value) {
        // A null value is of NULL kind whatever the SQL type. Types not listed here, such as CHAR,
        // give UNKNOWN.
        if (value == null) {
            return ValueKind.NULL;
        }

        switch (sqlType) {
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.TINYINT: {
            return ValueKind.NUMBER;
        }

        case Types.VARCHAR: {
            return ValueKind.STRING;
        }

        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP: {
            return ValueKind.DATETIME;
        }

        case Types.BOOLEAN: {
            return ValueKind.BOOLEAN;
        }

        case Types.NULL: {
            return ValueKind.NULL;
        }

        case Types.BINARY: {
            return ValueKind.BINARY;
        }

        default:
            break;
        }

        return ValueKind.UNKNOWN;
    }

    private static Object parseNumber(String value, Locale locale)
        throws Exception {
        NumberFormat nf = null;

        if (locale != null) {
            nf = NumberFormat.getNumberInstance(locale);
        } else {
            nf = NumberFormat.getInstance();
        }

        // set parse big decimal for better precision.
        if (nf instanceof DecimalFormat && value.indexOf('.') > -1) {
            ((DecimalFormat) nf).setParseBigDecimal(true);
        }

        // With BigDecimal parsing off, DecimalFormat returns Long for whole text and Double
        // otherwise. With it on, "1.50" keeps its scale of 2.
        Number num = nf.parse(value);

        if (num instanceof BigDecimal) {
            BigDecimal decimalValue = (BigDecimal) num;

            // A scale above zero means the text had fraction digits, so "2.0" stays a BigDecimal
            // instead of becoming 2.
            if (decimalValue.scale() > 0) {
                // is float.
                return num;
            } else {
                num = decimalValue.longValue();
            }
        } else if (num instanceof Double) {
            return num;
        }

        long l = num.longValue();

        // Whole numbers outside the int range, such as 3000000000, stay Long; the rest are
        // narrowed to Integer.
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            return l;
        }

        return num.intValue();
    }

    @Override
    public Object clone() {
        Value val = new Value();

        val.copyFrom(this);

        return val;
    }

    private void copyFrom(Value value) {
        this.sqlType = value.sqlType;
        this.kind = value.kind;
        this.value = value.value;
        // The parsed DateTime is rebuilt from its ticks and offset so the clone does not share it.
        // The value, dateFormat and typeInfo references are shared.
        this.parsedValue = (value.parsedValue == null) ? null
                                                       : new DateTime(value.parsedValue
                    .getTicks());

        if (this.parsedValue != null) {
            this.parsedValue.setOffset(value.parsedValue.getOffset());
        }

        this.dateFormat = value.dateFormat;
        this.locale = value.locale;
        this.typeInfo = value.typeInfo;
    }

    static {
        DATE_FORMAT = new DateFormats("yyyy-MM-dd'T'HH:mm:ss.fffzzz", null,
                null, null);
        // These constants use the ValueKind constructor, so they carry Locale.US and no date
        // format.
        Value.NULL_VALUE = new Value(ValueKind.NULL, "NULL");
        Value.EMPTY_STRING_VALUE = new Value(ValueKind.STRING, "");
        TRUE_VALUE = new Value(ValueKind.BOOLEAN, "TRUE");
        FALSE_VALUE = new Value(ValueKind.BOOLEAN, "FALSE");
    }
}
