package PelmeDex;

/**
 * A component of an EDI element: a value, or the list of its sub-components
 * (the value then holds their rendered text).
 */
class Component extends ComponentList {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isEmpty() {
        return StringUtil.isEmpty(value) && getUsedCount() == 0;
    }

    /** Renders the component, its sub-components joined by the sub-component separator. */
    public void render(Delimiters delims, boolean full, StringBuilder sb) {
        render(delims.getSubComponentSeparator(), delims, full, sb);
    }

    /**
     * Renders the value, or the parts joined by the separator: all of them if full,
     * else up to the last non-empty one.
     */
    void render(char separator, Delimiters delims, boolean full, StringBuilder sb) {
        if (size() == 0) {
            if (value != null) {
                sb.append(value);
            }
            return;
        }
        int count = full ? size() : getUsedCount();
        for (int i = 0; i < count; i++) {
            if (i > 0 && separator != '\0') {
                sb.append(separator);
            }
            get(i).render(delims, full, sb);
        }
    }
}
