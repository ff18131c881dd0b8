package PelmeDex;

/**
 * A token of SQL text: its text (a quoted name or string without its quotes) and,
 * when the token is a name, quoted or not, its name.
 */
public final class Token {
    public enum Kind { WORD, NAME, STRING, NUMBER, PARAMETER, SYMBOL, HINT, END }

    public final String text;
    public final String name;
    public final Kind kind;

    public Token(String text, String name, Kind kind) {
        this.text = text;
        this.name = name;
        this.kind = kind;
    }

    /** Whether the token is the keyword or symbol, in any case. */
    public boolean matches(String keyword) {
        return (this.kind == Kind.WORD || this.kind == Kind.SYMBOL) && this.text.equalsIgnoreCase(keyword);
    }

    /** Whether the token is a name, quoted or not. */
    public boolean isName() {
        return this.name != null;
    }
}
