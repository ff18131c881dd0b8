package PelmeDex;

/** The database SQL is written for: how it quotes a name (ANSI double quotes when not given). */
public class DatabaseSource {
    private final String quote;

    public DatabaseSource(String quote) {
        this.quote = quote == null ? "\"" : quote;
    }

    public String quote(String name) {
        return quote + name.replace(quote, quote + quote) + quote;
    }
}
