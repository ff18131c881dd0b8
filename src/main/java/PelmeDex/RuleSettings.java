package PelmeDex;

import java.util.Arrays;
import java.util.List;

/** The rewrite rules, by name, a statement is run with. */
public class RuleSettings {
    /** The rules of a statement that names none: none, the engine rewrites no statement of its own accord. */
    public static final String[] DEFAULTS = new String[0];
    private final List<String> names;

    private RuleSettings(String[] names) {
        this.names = Arrays.asList(names);
    }

    public static RuleSettings of(String[] names) {
        return new RuleSettings(names);
    }

    @Override
    public String toString() {
        return String.join(", ", names);
    }
}
