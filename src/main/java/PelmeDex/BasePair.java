package PelmeDex;

/** Base of a pair of values and the kind of value the pair is. */
public class BasePair {
    protected Object first;
    protected Object second;
    protected int valueType;

    public BasePair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    protected void setValueType(int valueType) {
        this.valueType = valueType;
    }
}
