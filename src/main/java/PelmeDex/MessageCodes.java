package PelmeDex;

/** The codes of the messages a database reports. */
public enum MessageCodes {
    ALTER_DISABLED;

    /** The code as reported in a context (the product): context.NAME. */
    public String format(Object context) {
        return context + "." + name();
    }
}
