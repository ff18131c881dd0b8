package PelmeDex;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

/**
 * String and configuration helpers.
 */
class StringUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean contains(String text, String part) {
        return text != null && part != null && text.indexOf(part) >= 0;
    }

    public static boolean containsIgnoreCase(String text, String part) {
        return text != null && part != null && text.toLowerCase().indexOf(part.toLowerCase()) >= 0;
    }

    /** The value, or the default when the value is null or empty. */
    public static String valueOrDefault(String value, String defaultValue) {
        return isEmpty(value) ? defaultValue : value;
    }

    /** "true" or "false" in any case; the default for anything else. */
    public static boolean toBoolean(String value, boolean defaultValue) {
        if (value != null) {
            value = value.trim();
            if (value.equalsIgnoreCase("true")) return true;
            if (value.equalsIgnoreCase("false")) return false;
        }
        return defaultValue;
    }

    public static int toInt(String value, int defaultValue) {
        if (isEmpty(value)) return defaultValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int toInt(String value) {
        return toInt(value, 0);
    }

    /** Encodes one part of a URL path. */
    public static String urlEncode(String value) {
        if (value == null) return "";
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    public static String base64Encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** The text with the XML special characters escaped (AtomXmlWriter's escaping); empty for null. */
    public static String xmlEncode(String value) {
        return value == null ? "" : AtomXmlWriter.escapeXml(value);
    }

    public static String replace(String text, String search, String replacement) {
        return text == null ? null : text.replace(search, replacement);
    }

    public static String[] sort(String[] values) {
        String[] sorted = values.clone();
        Arrays.sort(sorted);
        return sorted;
    }

    public static String getOsName() {
        return System.getProperty("os.name", "");
    }

    public static String getSystemProperty(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }

    /** A number written in the locale's way (US when null); the default when empty; throws when it is not a number. */
    public static BigDecimal parseDecimal(String value, BigDecimal defaultValue, Locale locale) throws ParseException {
        if (isEmpty(value)) return defaultValue;
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(locale == null ? Locale.US : locale);
        format.setParseBigDecimal(true);
        String text = value.trim().toUpperCase(Locale.ROOT);
        ParsePosition position = new ParsePosition(0);
        Number number = format.parse(text, position);
        if (number == null || position.getIndex() != text.length()) {
            throw new ParseException("Not a number: " + value, position.getErrorIndex());
        }
        return (BigDecimal) number;
    }

    public static int parseInt(String value, int defaultValue, Locale locale) throws ParseException {
        return isEmpty(value) ? defaultValue : parseDecimal(value, null, locale).intValueExact();
    }

    public static long parseLong(String value, long defaultValue, Locale locale) throws ParseException {
        return isEmpty(value) ? defaultValue : parseDecimal(value, null, locale).longValueExact();
    }

    public static double parseDouble(String value, double defaultValue, Locale locale) throws ParseException {
        return isEmpty(value) ? defaultValue : parseDecimal(value, null, locale).doubleValue();
    }

    public static float parseFloat(String value, float defaultValue, Locale locale) throws ParseException {
        return isEmpty(value) ? defaultValue : parseDecimal(value, null, locale).floatValue();
    }

    public static String urlDecode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    /** The number, or the default when the value is empty or not a number. */
    public static BigDecimal toDecimal(String value, BigDecimal defaultValue) {
        try {
            return isEmpty(value) ? defaultValue : new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The text with its leading and trailing white space removed and each inner run of it made one space. */
    public static String transform(String value) {
        return value.trim().replaceAll("\\s+", " ");
    }

    /** The UTF-8 bytes of the text in base64. */
    public static String base64Encode(String text) {
        return base64Encode(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The values joined by the separator; the empty ones left out when skipEmpty. */
    public static String join(String separator, String[] values, boolean skipEmpty) {
        StringBuilder joined = new StringBuilder();
        boolean first = true;
        for (String value : values) {
            if (skipEmpty && isEmpty(value)) continue;
            if (!first) joined.append(separator);
            first = false;
            joined.append(value);
        }
        return joined.toString();
    }

    /** Whether the text is null, empty or only white space. */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    /** The value, or the default when the value is blank. */
    public static String defaultIfBlank(String value, String defaultValue) {
        return isBlank(value) ? defaultValue : value;
    }
}
