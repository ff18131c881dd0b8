package PelmeDex;

/**
 * The schema of a composite EDI element: the schemas of its components.
 */
class CompositeSchema extends SchemaElement {
    private final SchemaElement[] components;

    public CompositeSchema(String name, boolean optional, SchemaElement... components) {
        super(name, optional);
        this.components = components;
    }

    @Override
    public boolean isComposite() {
        return true;
    }

    /** The component schema at a 0-based position; null past the last. */
    public SchemaElement getComponent(int index) {
        return index < components.length ? components[index] : null;
    }

    public int getComponentCount() {
        return components.length;
    }
}
