package PelmeDex;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class ValueArithmeticTest {

    private static String fold(ArithmeticOperator op, Value left, Value right) {
        ArithmeticExpression e = new ArithmeticExpression(op, new ValueExpression(left), new ValueExpression(right));
        return e.getValue().getString("null");
    }

    private static Value num(String text) {
        return new Value(ValueKind.NUMBER, text);
    }

    @Test
    void foldsConstantArithmetic() {
        assertEquals("7", fold(ArithmeticOperator.PLUS, num("3"), num("4")));
        assertEquals("-1.5", fold(ArithmeticOperator.MINUS, num("2.5"), num("4")));
        assertEquals("12", fold(ArithmeticOperator.MULTIPLY, num("3"), num("4")));
        assertEquals("0.75", fold(ArithmeticOperator.DIVIDE, num("3"), num("4")));
        assertEquals("1", fold(ArithmeticOperator.MODULUS, num("7"), num("3")));
        assertEquals("2", fold(ArithmeticOperator.BitwiseAND, num("6"), num("3")));
        assertEquals("ab", fold(ArithmeticOperator.PLUS, new Value(ValueKind.STRING, "a"), new Value(ValueKind.STRING, "b")));
        assertEquals("a1", fold(ArithmeticOperator.CONCAT, new Value(ValueKind.STRING, "a"), num("1")));
        assertEquals("2", fold(ArithmeticOperator.PLUS, new Value(ValueKind.STRING, "x"), num("2")), "a non-number counts as 0");
        assertEquals("null", fold(ArithmeticOperator.PLUS, Value.nullValue(), num("2")));
        assertEquals("null", new ArithmeticExpression(ArithmeticOperator.PLUS, new ValueExpression(num("1")),
                new ColumnEntry(null, "c", null)).getValue().getString("null"), "a column is not a constant");
        RuntimeException e = assertThrows(RuntimeException.class, () -> fold(ArithmeticOperator.DIVIDE, num("1"), num("0")));
        assertEquals("Divide by zero.", e.getMessage());
    }

    @Test
    void convertsTypedValues() throws Exception {
        Value integer = num("42");
        assertEquals(Types.INTEGER, integer.getSqlType());
        assertEquals(42, integer.getObject(null));
        assertEquals(42L, num("42").getLong(0));
        assertEquals(Types.BIGINT, num("5000000000").getSqlType());
        assertEquals(new BigDecimal("1.25"), num("1.25").getObject(null));
        assertEquals(1.5f, new Value(ValueKind.NUMBER, "1,5", Locale.GERMANY).getFloat(0), 0f);
        assertEquals("1.5", new Value(Types.DOUBLE, 1.5d, null).getString(null));
        assertEquals("abc", new Value(Types.VARCHAR, "abc", null).getObject(null));
        assertEquals(Boolean.TRUE, new Value(Types.BOOLEAN, Boolean.TRUE, null).getObject(null));
        assertTrue(Value.trueValue().getBoolean(false));
        assertTrue(new Value(ValueKind.STRING, "yes").getBoolean(true), "not true/false: the default");
        assertThrows(Exception.class, () -> new Value(ValueKind.STRING, "abc").getInt(0));
        assertEquals(ValueKind.BINARY, new Value(Types.BINARY, new byte[] {1}, null).getKind());

        DateTime date = new Value(ValueKind.STRING, "2024-02-29").getDateTime(null);
        assertEquals(0, date.getKind());
        DateTime stamp = new Value(ValueKind.STRING, "2024-02-29 13:45:06.5+02:00").getDateTime(null);
        assertEquals("2024-02-29T13:45:06.500+02:00", new Value(Types.TIMESTAMP, stamp, null).getString(null));
        assertEquals("13:45", new Value(Types.TIME, DateTime.parse("13:45:06"), new DateFormats("yyyy", null, "HH:mm", null)).getString(null));
        assertEquals(new DateTime(0).getTicks() + 10000000L * 86400 * 365, DateTime.parse("0002-01-01").getTicks());

        // Null rules: the caller's null value, for every conversion.
        Value nothing = new Value(Types.VARCHAR, null, null);
        assertEquals(ValueKind.NULL, nothing.getKind());
        assertEquals("n/a", nothing.getString("n/a"));
        assertEquals(7, nothing.getInt(7));
        assertEquals("d", nothing.getObject("d"));
        assertSame(date, nothing.getDateTime(date));
        assertSame(date, Value.nullValue().getDateTime(date));
        assertNull(new Value(ValueKind.STRING, "").getDateTime(null));
        assertTrue(Value.nullValue().isNull());

        TypeInfo type = new TypeInfo("varchar");
        Value typed = new Value(Types.VARCHAR, "v", null, type);
        assertSame(type, ((Value) typed.clone()).getTypeInfo());
        ValueRow row = (ValueRow) new ValueRow(new RowMetadata(new String[] {"a"}), new Value[] {typed}).clone();
        assertEquals("v", row.getValues()[0].getString(null));
    }
}
