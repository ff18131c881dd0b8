package PelmeDex;

/**
 * One config request: "Name" reads a setting, "Name=Value" sets it.
 */
public class ConfigRequest {
    private final String name;
    private final String value;

    public ConfigRequest(String text) {
        int eq = text.indexOf('=');
        this.name = (eq < 0 ? text : text.substring(0, eq)).trim();
        this.value = eq < 0 ? null : text.substring(eq + 1);
    }

    public boolean matches(String name) {
        return this.name.equalsIgnoreCase(name);
    }

    public boolean isGet() {
        return value == null;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
