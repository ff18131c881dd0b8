package PelmeDex;

/**
 * One data type of a dialect, as a driver's type info reports it.
 */
public class DataTypeInfo {
    public String typeName;
    public int sqlType;
    public int baseSqlType;
    public int precision;
    public String createFormat;
    public String createParams;
    public String localTypeName;
    public boolean fixedSize;
    public boolean preferred;
    public String defaultPrecision;
    public String defaultScale;
}
