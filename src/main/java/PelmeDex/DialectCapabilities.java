package PelmeDex;

import java.util.Arrays;

/**
 * The statements a dialect allows.
 */
public class DialectCapabilities {
    public boolean restrictStatements;
    public String[] restrictedStatements = new String[0];

    /**
     * Returns false when the statement's kind (its first word, e.g. INSERT) is restricted.
     */
    public boolean allows(String statement) {
        String kind = statement.trim().split("[\\s(]", 2)[0].toUpperCase();
        return !restrictStatements || !Arrays.asList(restrictedStatements).contains(kind);
    }
}
