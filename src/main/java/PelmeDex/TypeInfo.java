package PelmeDex;

/** The data type a value was read as. */
public final class TypeInfo {
    private final String name;

    public TypeInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
