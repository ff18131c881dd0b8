package PelmeDex;

/**
 * Escapes JSON strings.
 *
 *
 */
class JsonEscaper {

/** Class methods details - Begin */

    /**
     * Escape JSON string.
     *
     * @param value Buffer to escape.
     */
    public static String escape(String value) {

        // Can't escape null values
        if (value == null)
            return value;

        // Sized to the input length as a starting capacity; escaping can grow it.
        StringBuffer s = new StringBuffer(value.length());
        escapeInto(value, s);
        return s.toString();
    }

    /**
     * Escape JSON string.
     *
     * @param value Buffer to escape.
     * @param s Escaped buffer.
     */
    public static void escapeInto(String value, StringBuffer s) {

        // A null value or buffer appends nothing.
        if ((null == value) || (null == s)) {
            return;
        }

        // Copy character by character to the new string buffer,
        // escaping characters in the process as necessary
        for (int i = 0; i < value.length(); ++i) {

            char c = value.charAt(i);
            if (c == '"')
                s.append("\\\"");
            else if (c == '\n')
                s.append("\\n");
            else if (c == '\r')
                s.append("\\r");
            else if (c == '\t')
                s.append("\\t");
            else if (c == '\b')
                s.append("\\b");
            else if (c == '\f')
                s.append("\\f");
            else if (c == '/')
                s.append("\\/");
            else if (c == '\\')
                s.append("\\\\");
            else if (c < ' ')
                s.append(String.format("\\u%04x", (int) c));
            else s.append(c);
        }
    }

/** Class methods details - End */
}
