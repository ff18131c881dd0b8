/*
 * Pairs row metadata with an array of Values. clone copies each Value through Value.clone, while
 * the metadata object stays shared.
 */
package PelmeDex;

public final class ValueRow implements Copyable {
    private RowMetadata meta;
    private Value[] values;

    public ValueRow(RowMetadata meta, Value[] values) {
        this.meta = meta;
        this.values = values;
    }

    public RowMetadata getMeta() {
        return meta;
    }

    public Value[] getValues() {
        return values;
    }

    @Override
    public Object clone() {
        Value[] cvalues = new Value[values.length];

        for (int i = 0; i < cvalues.length; i++) {
            // Every element must be non-null, because clone is called on each one.
            cvalues[i] = (Value) values[i].clone();
        }

        return new ValueRow(meta, cvalues);
    }
}
