package PelmeDex;

import java.util.ArrayList;

/**
 * HBase's FilterList: a row passes when all its filters pass (operator 0, MUST_PASS_ALL) or
 * when one of them does (operator 1, MUST_PASS_ONE).
 */
public class FilterList extends Filter {
    private int operator = 0;
    private final ArrayList<Filter> filters = new ArrayList<Filter>();

    public void setOperator(int operator) {
        this.operator = operator;
    }

    /** Adds a filter; null stands for a condition HBase cannot filter, which every row passes. */
    public void addFilter(Filter filter) {
        filters.add(filter);
    }

    @Override
    public String toJson() throws HBaseException {
        StringBuilder list = new StringBuilder();
        for (Filter filter : filters) {
            String json = (filter == null) ? null : filter.toJson();
            if (json == null) {
                if (operator == 1) return null;
                continue;
            }
            list.append(list.length() == 0 ? "" : ",").append(json);
        }
        if (list.length() == 0) return null;
        return "{\"type\":\"FilterList\",\"op\":\"" + (operator == 0 ? "MUST_PASS_ALL" : "MUST_PASS_ONE")
            + "\",\"filters\":[" + list + "]}";
    }
}
