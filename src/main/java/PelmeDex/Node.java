package PelmeDex;

/**
 * A leaf of an EDI document tree, held by the table node of its segment.
 */
abstract class Node {
    private BaseTable parent;

    public BaseTable getParent() {
        return parent;
    }

    public void setParent(BaseTable parent) {
        this.parent = parent;
    }

    public abstract String getValue();

    public abstract String getType();

    public abstract int getKind();

    /** The segment the node belongs to, or null. */
    public abstract Segment getParentNode();
}
