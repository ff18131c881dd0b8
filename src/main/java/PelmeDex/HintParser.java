package PelmeDex;

/** Reads the hints (comments of the form slash-star-plus) that stand before the next part of a statement. */
final class HintParser {

    private HintParser() {
    }

    /** Returns the texts of the hints read. */
    static TypedList<String> parse(AbstractQueryCommand command, HBaseReader reader) throws Exception {
        TypedList<String> hints = new TypedList<String>();
        while (reader.peekToken().kind == Token.Kind.HINT) {
            hints.add(reader.nextToken().text);
        }
        return hints;
    }
}
