package PelmeDex;

/** The names of the functions the engine answers itself rather than the data source. */
final class FunctionNames {

    private FunctionNames() {
    }

    /** The system tables (sys_tables, sys_tablecolumns, ...). */
    static boolean isTableFunction(String name) {
        return name != null && name.toLowerCase().startsWith("sys_");
    }

    /** The schema views rewritten onto the system tables (ASYS_TABLES, ASYS_VIEWS, ...). */
    static boolean isViewFunction(String name) {
        return name != null && name.toUpperCase().startsWith("ASYS_");
    }

    /** The engine's own functions, named between underscores (_ROW_NUMBER_, _EF_DATA_TYPE_, ...). */
    static boolean isColumnFunction(String name) {
        return name != null && name.length() > 2 && name.startsWith("_") && name.endsWith("_");
    }
}
