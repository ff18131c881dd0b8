package PelmeDex;

import java.sql.Types;

/** The connector's names of the data types. */
class DataTypes {

    /** The name of a java.sql.Types code. */
    public static String getTypeName(int sqlType) {
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN: return "bool";
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER: return "int";
            case Types.BIGINT: return "long";
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE: return "double";
            case Types.NUMERIC:
            case Types.DECIMAL: return "decimal";
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP: return "datetime";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY: return "binary";
            default: return "string";
        }
    }

    /** The java.sql.Types code of a type name; VARCHAR for string and for a name not known. */
    public static int getSqlType(String typeName) {
        switch (StringUtil.valueOrDefault(typeName, "").toLowerCase()) {
            case "bool": return Types.BOOLEAN;
            case "int": return Types.INTEGER;
            case "long": return Types.BIGINT;
            case "double": return Types.DOUBLE;
            case "decimal": return Types.DECIMAL;
            case "date": return Types.DATE;
            case "datetime": return Types.TIMESTAMP;
            case "binary": return Types.VARBINARY;
            default: return Types.VARCHAR;
        }
    }

    /** The scale of a type: 0 for the exact numbers (DECIMAL without a scale is DECIMAL(p, 0)), null for the types that have none. */
    public static Integer scaleOf(int sqlType) {
        switch (sqlType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.NUMERIC:
            case Types.DECIMAL: return 0;
            default: return null;
        }
    }
}
