package PelmeDex;

import java.sql.Types;
import java.util.HashSet;
import java.util.Set;

/** Writes the 1 and 0 an INSERT gives a BIT or BOOLEAN column as true and false (AllowNormalizeBitAsBool). */
public class BitAsBoolNormalizer {
    private final Set<String> columns = new HashSet<String>();

    /** The normalizer of the statements run on the connection. */
    public BitAsBoolNormalizer(ConnectionContext connection) {
    }

    /** The columns whose values are normalized: those of them that are BIT or BOOLEAN. */
    public void register(ColumnInfo[] columns) {
        for (ColumnInfo column : columns) {
            if (column.getDataType() == Types.BIT || column.getDataType() == Types.BOOLEAN) {
                this.columns.add(column.getName().toLowerCase());
            }
        }
    }

    /** Normalizes the INSERT's values: whether it changed one. */
    public boolean apply(Query command) {
        InsertStatement insert = command.getInsertValues();
        boolean changed = false;
        for (int i = 0; insert != null && i < insert.getColumnValues().size(); i++) {
            ColumnBinding binding = insert.getColumnValues().get(i);
            String value = binding.getValue().getString(null);
            if (binding.getName() != null && columns.contains(binding.getName().toLowerCase()) && ("1".equals(value) || "0".equals(value))) {
                insert.getColumnValues().set(i, new ColumnBinding(binding.getName(), "1".equals(value) ? Value.trueValue() : Value.falseValue()));
                changed = true;
            }
        }
        return changed;
    }
}
