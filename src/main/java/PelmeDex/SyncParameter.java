package PelmeDex;

/** A parameter of an updategram's statement: its name (@pN), type name (DataTypes) and value. */
public class SyncParameter {
    public String name;
    public String type;
    public String value;

    public SyncParameter(String name, String type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }
}
