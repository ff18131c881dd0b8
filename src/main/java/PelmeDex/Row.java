package PelmeDex;

/**
 * An item on a script's row stack: the current item, a pass of a loop, the $_error of a catch.
 * A name it does not hold is looked up in its parent row.
 */
public class Row extends AttributeItem {
    private String name;
    private Row parent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(Row parent) {
        this.parent = parent;
    }

    /** The first value of the name in this row, else in its parents; null when none holds it. */
    public String getValue(String name) {
        String value = getValue(name, true);
        return value != null || parent == null ? value : parent.getValue(name);
    }
}
