/*
 * Leaf node holding a text value, with kind 2 and an empty type. The parent must be a
 * TableNameWrapper or null, otherwise the cast in getParentNode throws.
 */
package PelmeDex;

class TextNode extends Node {
    public String value = "";

    public TextNode(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getType() {
        return "";
    }

    @Override
    public int getKind() {
        return 2;
    }

    @Override
    public Segment getParentNode() {
        TableNameWrapper seg = (TableNameWrapper) getParent();

        return (seg == null) ? null : seg.getTableName();
    }
}
