package PelmeDex;

/** The base of the holders that track how far a scan has read; they can be copied. */
public abstract class AbstractTracker implements Cloneable {
}
