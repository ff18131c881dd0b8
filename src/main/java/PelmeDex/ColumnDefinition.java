package PelmeDex;

/** A column of a CREATE TABLE (SqlBuilder): its name, SQL type name, size and scale (0 for none), and whether it is a key and may hold nulls. */
public class ColumnDefinition {
    public String name;
    public String size;
    public String scale;
    public String type;
    public boolean key;
    public boolean nullable;
}
