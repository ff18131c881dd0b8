package PelmeDex;

/** A named column of a table, found by its name or its alias; in a DML statement, with the value bound to it. */
public class ColumnEntry extends ColumnExpression {

    public ColumnEntry(TableReference table, String name, String alias) {
        super(table, name, alias, null);
    }

    public ColumnEntry(String name, ColumnBinding binding) {
        super(null, name, name, new ValueExpression(binding.getValue()));
    }
}
