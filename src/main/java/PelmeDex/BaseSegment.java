package PelmeDex;

/**
 * An EDI segment as seen from outside: which elements it holds by name.
 */
abstract class BaseSegment {

    /** Whether the segment holds a non-placeholder element of this qualified name. */
    public abstract boolean hasElementNamed(String name);
}
