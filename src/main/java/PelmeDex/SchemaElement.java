package PelmeDex;

/**
 * The schema of one element (or component) of an EDI segment.
 */
class SchemaElement {
    private final String name;
    private final boolean optional;

    public SchemaElement(String name, boolean optional) {
        this.name = name;
        this.optional = optional;
    }

    public String getName() {
        return name;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isComposite() {
        return false;
    }
}
