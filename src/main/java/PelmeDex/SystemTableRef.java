package PelmeDex;

/** A reference to one of the connector's system tables (sys_tables, sys_tablecolumns, ...). */
public class SystemTableRef extends TableReference {

    public SystemTableRef(String name, String alias) {
        super(null, null, name, alias);
    }
}
