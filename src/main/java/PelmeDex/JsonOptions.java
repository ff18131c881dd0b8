package PelmeDex;

/**
 * How JsonBuilder takes a value.
 */
class JsonOptions {
    /** The value is text: it becomes a JSON string. Any other kind is put as JSON as it is. */
    public static final int TEXT = 1;
}
