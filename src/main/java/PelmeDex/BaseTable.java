package PelmeDex;

/**
 * Presents an EDI segment as a table node: its text, name, parts and the segment itself.
 */
abstract class BaseTable {

    public abstract String getText();

    public abstract String getName();

    public abstract int getPartCount();

    public abstract Segment getTableName();

    public abstract Segment getTableRef();
}
