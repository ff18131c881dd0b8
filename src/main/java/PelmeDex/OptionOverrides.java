package PelmeDex;

import java.util.EnumMap;
import java.util.Map;

/** The options of a statement: those set on it, else those of the parent (when there is one), else the provider's. */
public class OptionOverrides implements QueryInfo {
    private final ConnectionProvider provider;
    private final QueryInfo parent;
    private final Map<ConnectionProperty, Object> overrides = new EnumMap<ConnectionProperty, Object>(ConnectionProperty.class);

    public OptionOverrides(ConnectionProvider provider, QueryInfo parent, Map<ConnectionProperty, Object> options) {
        this.provider = provider;
        this.parent = parent;
        if (options != null) overrides.putAll(options);
    }

    public void setOption(ConnectionProperty option, Object value) {
        overrides.put(option, value);
    }

    @Override
    public Object getOption(ConnectionProperty option) {
        if (overrides.containsKey(option)) return overrides.get(option);
        return parent != null ? parent.getOption(option) : provider.getOptionValue(option);
    }
}
