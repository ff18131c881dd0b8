package PelmeDex;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

/**
 * Helpers of the EDI segment model: element ids, value checks and errors.
 */
class SegmentUtils {

    public static ErrorCodeException elementNotFound(String segText, int index) {
        return new ErrorCodeException("Segment " + segText + " has no element at position " + index + ".");
    }

    public static ErrorCodeException invalidElementValue(String segText, int index) {
        return new ErrorCodeException("Element " + index + " of segment " + segText + " is composite: set its components.");
    }

    public static ErrorCodeException invalidComponentValue(String segText, int index) {
        return new ErrorCodeException("Element " + index + " of segment " + segText + " has no components.");
    }

    /** The reference designator of an element: segment id and 2-digit position, e.g. "BEG01". */
    public static String buildElementId(String segName, int position) {
        return String.format("%s%02d", StringUtil.valueOrDefault(segName, ""), position);
    }

    /** Whether the text is non-empty and only ASCII digits. */
    public static boolean isDigits(String text) {
        return text != null && text.matches("[0-9]+");
    }

    /** Whether the text is a real calendar date in the pattern (e.g. "yyyyMMdd"). */
    public static boolean isValidDate(String value, String pattern) {
        try {
            LocalDate.parse(value, DateTimeFormatter.ofPattern(pattern.replace('y', 'u')).withResolverStyle(ResolverStyle.STRICT));
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }
}
