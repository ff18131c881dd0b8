/*
 * Groups column filters and converter specs, copied in order from the given arrays into typed
 * lists, together with their parser context. Both arrays must be non-null, and the getters return
 * the internal lists themselves.
 */
package PelmeDex;

public final class FilterSet {
    private TypedList<ColumnRef> filters = new TypedList<ColumnRef>();
    private TypedList<ConverterSpec> converters = new TypedList<ConverterSpec>();
    private ParserContext config;

    public FilterSet(
            ConverterSpec[] converters, ColumnRef[] filters, ParserContext config) {
        for (int i = 0; i < filters.length; i++) this.filters.add(filters[i]);
        for (int i = 0; i < converters.length; i++) this.converters.add(converters[i]);
        this.config = config;
    }

    public TypedList<ColumnRef> getFilters() {
        return filters;
    }

    public TypedList<ConverterSpec> getConverters() {
        return converters;
    }

    public ParserContext getConfig() {
        return config;
    }
}
