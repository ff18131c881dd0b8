package PelmeDex;

import java.util.Arrays;

/**
 * How the columns an INSERT names are normalized (NormalizationOptions), and whether that changed them.
 * MatchColumnCase spells each column as the table does; by default (DEFAULTS) none is set.
 */
public class NormalizerOptions {
    public static final String[] DEFAULTS = {};
    private final String[] options;
    private boolean modified;

    private NormalizerOptions(String[] options) {
        this.options = options;
    }

    public static NormalizerOptions parse(String[] options) {
        return new NormalizerOptions(options);
    }

    public boolean has(String option) {
        return Arrays.stream(options).anyMatch(option::equalsIgnoreCase);
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified() {
        this.modified = true;
    }
}
