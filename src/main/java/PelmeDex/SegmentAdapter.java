package PelmeDex;

/**
 * Presents an EDI segment as a typed node (functional group, transaction set, ...).
 */
abstract class SegmentAdapter {

    public abstract String getCode();

    public abstract String getName();

    public abstract int getTypeId();

    public abstract Segment getSource();

    public abstract Segment getOrigin();
}
