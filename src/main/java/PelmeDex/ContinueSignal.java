package PelmeDex;

/**
 * Thrown by a continue (or break) in a loop's body: the loop goes on with its next pass (or ends).
 */
public class ContinueSignal extends RuntimeException {
    public final boolean breaks;

    public ContinueSignal(XmlElement element) {
        this(element, false);
    }

    public ContinueSignal(XmlElement element, boolean breaks) {
        super(null, null, false, false);
        this.breaks = breaks;
    }
}
