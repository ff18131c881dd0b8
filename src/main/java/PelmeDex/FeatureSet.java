package PelmeDex;

/**
 * The features of a table's columns that ALTER TABLE may change, as bit flags:
 * 1 alteration, 4, 8, 16 and 32 the column's drop, data type, rename and size.
 */
public class FeatureSet {
    public int flags;

    public FeatureSet(int flags) {
        this.flags = flags;
    }

    public FeatureSet copy() {
        return new FeatureSet(this.flags);
    }

    public boolean isSet(int flag) {
        return (this.flags & flag) == flag;
    }
}
