package PelmeDex;

/** Reads the hints (comments of the form slash-star-plus) that stand before the next part of a statement. */
final class HintParser {

    private HintParser() {
    }

    /** Returns the texts of the hints read. */
    static TypedList<String> parse(AbstractQueryCommand command, HBaseReader reader) throws Exception {
        TypedList<String> hints = new TypedList<String>();
        while (reader.nextRow().kind == DataRow.Kind.HINT) {
            hints.add(reader.peekRow().text);
        }
        return hints;
    }
}
