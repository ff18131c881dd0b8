package PelmeDex;

/**
 * The schema of an EDI segment: its name, description, id field and element schemas.
 */
class SegmentSchema {
    private final String name;
    private final String text;
    private final Field idField;
    private final SchemaElement[] elements;

    public SegmentSchema(String name, String text, Field idField, SchemaElement... elements) {
        this.name = name;
        this.text = text;
        this.idField = idField;
        this.elements = elements;
    }

    public String getName() {
        return name;
    }

    /** The segment's description. */
    public String getText() {
        return text;
    }

    public Field getIdField() {
        return idField;
    }

    public int getElementCount() {
        return elements.length;
    }

    /** The element schema at a 0-based position; null past the last. */
    public SchemaElement getElement(int index) {
        return index < elements.length ? elements[index] : null;
    }

    /**
     * Checks the number of elements of a segment: reports a required element missing
     * after its last one, and each element past the schema's last.
     *
     * @param position   position of the segment's first element, less one
     * @param start      start offset reported
     * @param end        end offset reported
     */
    public void validate(Segment seg, int segIndex, String segName, int position, int start, int end, ErrorListener listener) {
        int count = seg.getElementCount();
        if (count < elements.length && !elements[count].isOptional()) {
            listener.report(10, "Data Element " + elements[count].getName() + " is required, but it's missing.",
                    segIndex, segName, "000", "8", "1", position + count + 1, start, end);
        }
        for (int i = elements.length; i < count; i++) {
            listener.report(14, "Element " + seg.getElement(i).getId() + " is not defined in the schema, but is present.",
                    segIndex, segName, "000", "8", "3", position + i + 1, start, end);
        }
    }
}
