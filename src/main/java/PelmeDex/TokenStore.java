package PelmeDex;

/**
 * Holds one token (or key); empty when none is set.
 */
public class TokenStore {
    private String value = "";

    public void set(String value) {
        this.value = value == null ? "" : value;
    }

    public String get() {
        return value;
    }

    public void clear() {
        value = "";
    }

    public int size() {
        return value.length();
    }
}
