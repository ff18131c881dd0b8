package PelmeDex;

/**
 * A data element of an EDI segment: one or more repetitions, each a value or a list of
 * components, read and written through the selected repetition.
 */
class Element {
    private String id;
    private SchemaElement schema;
    private ComponentList repeats = new ComponentList();
    private int selectedRepeat;
    private int startOffset, endOffset;

    /** Sets the schema element, leaving the values. */
    public void attachSchema(SchemaElement schema) {
        this.schema = schema;
    }

    /** Sets the schema element and clears the values. */
    public void setSchema(SchemaElement schema) {
        this.schema = schema;
        this.repeats = new ComponentList();
        this.selectedRepeat = 0;
    }

    public SchemaElement getSchema() {
        return schema;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The schema element's name; null without a schema. */
    public String getName() {
        return schema == null ? null : schema.getName();
    }

    /** The segment-qualified id (e.g. "BEG01"), else the schema name. */
    public String getQualifiedName() {
        return StringUtil.valueOrDefault(id, getName());
    }

    public boolean isEmpty() {
        Component repeat = selected();
        return repeat == null || repeat.isEmpty();
    }

    public boolean isComposite() {
        return schema != null && schema.isComposite();
    }

    /** Whether the element only holds its position: no value was ever given. */
    public boolean isPlaceholder() {
        return repeats.size() == 0;
    }

    /** The selected repetition's value; null if it has none. */
    public String getValue() {
        Component repeat = selected();
        return repeat == null ? null : repeat.getValue();
    }

    public void setValue(String value) {
        repeats.require(selectedRepeat).setValue(value);
    }

    public void clearValue() {
        Component repeat = selected();
        if (repeat != null) {
            repeat.setValue(null);
        }
    }

    /** Sets the value of a component (0-based) of the selected repetition. */
    public void setComponentValue(int component, String value) {
        repeats.require(selectedRepeat).require(component).setValue(value);
    }

    /** Sets the value of a sub-component (0-based) of a component (0-based). */
    public void setSubComponentValue(int component, int subComponent, String value) {
        repeats.require(selectedRepeat).require(component).require(subComponent).setValue(value);
    }

    public int getRepeatCount() {
        return repeats.size();
    }

    /** Number of repetitions up to and including the last non-empty one. */
    public int getUsedRepeatCount() {
        return repeats.getUsedCount();
    }

    public int getSelectedRepeat() {
        return selectedRepeat;
    }

    /** Selects the repetition (0-based) that values are read from and written to. */
    public void selectRepeat(int index) {
        this.selectedRepeat = index;
    }

    public void addComponent(Component comp) {
        repeats.require(selectedRepeat).addComponent(comp);
    }

    /** The components of the selected repetition. */
    public ComponentList getComponents() {
        Component repeat = selected();
        return repeat == null ? new ComponentList() : repeat;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    /** Renders the selected repetition, its components joined by the component separator. */
    public void render(Delimiters delims, boolean full, StringBuilder sb) {
        Component repeat = selected();
        if (repeat != null) {
            repeat.render(delims.getComponentSeparator(), delims, full, sb);
        }
    }

    /** Validates the element against its own schema element. */
    public void validate(Segment segment, int position, ErrorListener listener) {
        validateSchema(schema, position, segment, listener);
    }

    /** Validates the element against a schema element; nothing to check without one. */
    public void validateSchema(SchemaElement schemaEl, int position, Segment segment, ErrorListener listener) {
        if (schemaEl == null) {
            return;
        }
        if (schemaEl.isComposite()) {
            Segment.validateComposite(segment, listener, (CompositeSchema) schemaEl, position, getComponents());
        } else {
            Segment.validateField(segment, listener, (SimpleSchema) schemaEl, getValue(), position, 0);
        }
    }

    /**
     * Validates the value (length, code list and format) against the element's schema,
     * reporting the element's own offsets.
     */
    public void validateValue(int segIndex, String segName, int position, ErrorListener listener) {
        Segment at = new Segment(startOffset, endOffset);
        at.setIndex(segIndex);
        at.setSegmentName(segName);
        at.setModified(true);
        validate(at, position, listener);
    }

    private Component selected() {
        return selectedRepeat < repeats.size() ? repeats.get(selectedRepeat) : null;
    }
}
