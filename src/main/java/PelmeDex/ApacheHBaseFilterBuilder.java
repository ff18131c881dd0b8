/*
 * Turns a parsed SQL condition tree into filter objects (FilterList, RowFilter, PrefixFilter,
 * ColumnValueFilter) and, on a second path, into the values a query gives for each column.
 * buildFilterTree walks the tree recursively and carries a pending NOT down to every comparison.
 * buildFilter uses it to map columns through TableInfo and to record the columns it refers to.
 * getFilterValues uses it only to collect comma-joined values per lower-cased column, checking AND
 * and OR use on the way. Conditions that no filter expresses exactly are reported to the optional
 * FilterListener as partial and unsupported. The connection provider and listener are read during
 * the walk, so set them before building.
 */
package PelmeDex;

import java.sql.Types;
import java.util.Hashtable;

/**
 * Builds a filter from the parse tree
 *
 *
 */
public class ApacheHBaseFilterBuilder {

/** Instance data fields - Begin */

    private ConnectionContext connectionProvider = null;
    /**
     * Optional: every notification is guarded by a null check, so without a listener an
     * unfilterable condition just yields a null filter.
     */
    private FilterListener filterListener = null;

/** Instance data fields - End */

 /** Instance construction methods - Begin */

    /**
     * Instance construction method
     *
     */
    public ApacheHBaseFilterBuilder() {
    }

 /** Instance construction methods - End */

 /** Instance methods details - Begin */

    /**
     * Sets the connection used to convert values.
     *
     * @param cp Connection context.
     */
    public void setConnectionProvider(ConnectionContext cp) {
        // Passed to AbstractQuery.toSqlValue each time a literal is converted to its SQL text.
        connectionProvider = cp;
    }

    /**
     * Sets the listener notified about conditions that cannot be fully filtered.
     *
     * @param listener Filter listener.
     */
    public void setFilterListener(FilterListener listener) {
        this.filterListener = listener;
    }

    /**
     * Returns all known filter values.
     *
     * @param command Command statement.
     * @param params Parameter values extracted from a SQL query.
     */
    public String[] getFilterValues(AbstractQueryCommand command, ParameterList params) throws HBaseException {

        // Upserts name their row keys directly, so each row-key entry's value becomes one key.
        // Null is returned when there are none.
        if (command instanceof UpsertStatement) {

            TypedList<ColumnExpression> entries = command.findEntries(HBaseConnection.rowKeyName, HBaseConnection.rowKeyName);
            if (entries.size() > 0) {
                String[] keys = new String[entries.size()];
                for (int i = 0; i < entries.size(); i++) {
                    ColumnExpression ce = entries.get(i);
                    keys[i] = ce.getValue().getString(null);
                }
                return keys;
            }
            return null;
        }

        // Other statements walk their condition with inQuery on, so misuse of AND or OR raises a
        // ParseError. Only the collected values are kept and the built filter is discarded.
        // Example: two OR-ed row-key equalities collect both values joined by a comma, which are
        // split back into two keys.
        Hashtable filterValues = new Hashtable();
        buildFilterTree(command.getOptions(), false, params, null, null, filterValues, true);
        return ByteStringUtils.splitString((String)filterValues.get(HBaseConnection.rowKeyAlias), ",", false, false);
    }

    /**
     * Collects the columns identified in the specified column source.
     *
     * @param columnSource ColumnSource object.
     * @param columnMapping Column mapping information.
     * @param output Output item.
     * @param columns Document columns.
     */
    public void collectColumns(AbstractQueryCommand columnSource, TableInfo columnMapping, RequestContext output, Hashtable columns) throws HBaseException {

        // A null entry list leaves columns untouched.
        if (columnSource.createEntries() == null) return;
        TypedList<ColumnExpression> list = columnSource.createEntries();
        for (int i=0; i < list.size(); i++) {

            // A '*' ends the scan at once; columns added by earlier entries stay.
            if ("*".equals(list.get(i).getName())) {
                return; // return all found columns
            }
            else {

                // The name is lower-cased before being compared with the row key alias, and
                // row-key references add no column.
                if (list.get(i).getName().toLowerCase().equals(HBaseConnection.rowKeyAlias))
                {
                    continue;
                }
                String colName = list.get(i).getName();
                String sourceField = "";

                if (columnMapping != null && columnMapping.hasColumn(colName)) {
                    colName = columnMapping.getTargetName(list.get(i).getName());
                    sourceField = columnMapping.getAttribute(list.get(i).getName(), "other:sourcefield");
                }

                // The first entry for a key wins. A mapped column with a source field is stored as
                // sourceField to target name. If that source field is already present, or none is
                // set, the target name is added as its own key instead.
                if (!StringUtil.isEmpty(sourceField) && !columns.containsKey(sourceField))
                    columns.put(sourceField, colName);
                else if (!columns.containsKey(colName))
                    columns.put(colName, colName);
            }
        }
    }

    /**
     * Builds a QueryFilter tree based on the specified operation.
     *
     * @param command Command statement.
     * @param columnMapping Column mapping information.
     * @param params Parameter values extracted from a SQL query.
     */
    public Filter buildFilter(AbstractQueryCommand command, ParameterList params, TableInfo columnMapping, Hashtable columns) throws HBaseException {
        // Filter path: inQuery is off, so AND and OR are not checked. A given mapping rejects
        // unknown columns, and columns collects referenced ones; no values are collected.
        return buildFilterTree(command.getOptions(), false, params, columnMapping, columns, null, false);
    }

    /**
     * Builds a QueryFilter tree based on the specified operation.
     *
     * @param converter A ConverterSpec operation.
     * @param not Pending "NOT" operator.
     * @param params Parameter values extracted from a SQL query.
     * @param columnMapping Column mapping information.
     * @param columns Document columns.
     * @param filterValues Collected filter values per column.
     * @param inQuery Whether logical operators are validated against the columns they combine.
     */
    public Filter buildFilterTree(ConverterSpec converter, boolean not, ParameterList params, TableInfo columnMapping, Hashtable columns, Hashtable filterValues, boolean inQuery) throws HBaseException {

        if (converter == null)
            return null;

        // Each NOT wrapper flips the pending flag, so NOT NOT a = 1 is built as a = 1.
        while (converter instanceof NotSpec) {
            not = !not;
            converter = ((NotSpec)converter).getInner();
        }

        if (converter instanceof LogicalSpec) {

            LogicalSpec logical = (LogicalSpec)converter;
            Filter left = buildFilterTree(logical.getLeft(), not, params, columnMapping, columns, filterValues, inQuery);

            // Finds the comparison beside the operator: the rightmost leaf of the left side and,
            // below, the leftmost leaf of the right side, unwrapping one NOT. Its column is taken
            // from whichever operand holds it. Example: (a = 1 OR b = 2) AND c > 3 compares b with
            // c.
            String colLeft = "";
            ConverterSpec testLeft = logical.getLeft();
            while (testLeft instanceof LogicalSpec)
                testLeft = ((LogicalSpec)testLeft).getRight();
            if (testLeft instanceof NotSpec)
                testLeft = ((NotSpec)testLeft).getInner();
            if (testLeft instanceof ComparisonSpec && ((ComparisonSpec)testLeft).getLeft() instanceof ColumnExpression)
                colLeft =((ComparisonSpec)testLeft).getLeftColumn();
            else if (testLeft instanceof ComparisonSpec && ((ComparisonSpec)testLeft).getRight() instanceof ColumnExpression)
                colLeft =((ComparisonSpec)testLeft).getRightColumn();

            String colRight = "";
            ConverterSpec testRight = logical.getRight();
            while (testRight instanceof LogicalSpec)
                testRight = ((LogicalSpec)testRight).getLeft();
            if (testRight instanceof NotSpec)
                testRight = ((NotSpec)testRight).getInner();
            if (testRight instanceof ComparisonSpec && ((ComparisonSpec)testRight).getLeft() instanceof ColumnExpression)
                colRight =((ComparisonSpec)testRight).getLeftColumn();
            else if (testRight instanceof ComparisonSpec && ((ComparisonSpec)testRight).getRight() instanceof ColumnExpression)
                colRight =((ComparisonSpec)testRight).getRightColumn();

            FilterList fltList = new FilterList();

            switch (logical.getOperator()) {

                case And:

                    // Only when both sides name the same column: a range such as a > 1 AND a < 5
                    // passes, but repeated operators (a > 1 AND a > 2) or any equality (a = 1 AND
                    // a > 0) are rejected. Operators are compared as written, before negation.
                    if (inQuery && colRight.length() > 0 && colLeft.toLowerCase().equals(colRight.toLowerCase()))
                    {
                        String opLeft = ((ComparisonSpec)testLeft).getOperator();
                        String opRight = ((ComparisonSpec)testRight).getOperator();

                        if (opLeft.equals(opRight) ||
                            opLeft.equals("=") ||
                            opRight.equals("="))
                        {
                            throw Errors.wrap(new ParseError("Invalid use of AND operator.  An AND cannot be performed on the same column using the specified operators: " + colLeft + " AND " + colRight));
                        }
                    }

                    // A pending NOT swaps the list operator by De Morgan's rule while the flag
                    // also goes to both children. NOT (x AND y) is built as NOT x OR NOT y, so AND
                    // gets 1 only when negated, the code OR uses normally.
                    fltList.setOperator(not ? 1 : 0);
                    break;
                case Or:

                    // In query mode OR may only join comparisons on one column, as in a = 1 OR a =
                    // 2. Two sides with no column found both give an empty name and count as the
                    // same.
                    if (inQuery && !colLeft.toLowerCase().equals(colRight.toLowerCase()))
                    {
                        throw Errors.wrap(new ParseError("Invalid use of OR operator.  An OR cannot be performed on different columns: " + colLeft + " OR " + colRight));
                    }

                         fltList.setOperator(not ? 0 : 1);
                         break;
                default:

                    throw Errors.wrap(new ParseError("Invalid logical operator.  Only the AND and OR operators are supported."));
            }

            fltList.addFilter(left);
            fltList.addFilter(buildFilterTree(logical.getRight(), not, params, columnMapping, columns, filterValues, inQuery));
            return fltList;
        }
        else if (converter instanceof ComparisonSpec) {

            ComparisonSpec spec = (ComparisonSpec)converter;

            ColumnExpression left;
            ConverterSpec expr;

            // Identify the location of the column in this relation
            if (spec.getLeft() instanceof ColumnExpression) {

                // Whichever operand is a ColumnExpression becomes the column and the other the
                // value; a comparison with no column operand yields null.
                left = (ColumnExpression)spec.getLeft();
                expr = spec.getRight();
            }
            else if (spec.getRight() instanceof ColumnExpression) {

                left = (ColumnExpression)spec.getRight();
                expr = spec.getLeft();
            }
            else
                return null;

            // Use the SQL type mapped to this column
            String column = left.getName();
            // sourceField keeps the name's original case; only column is lower-cased below, and
            // that lower-cased name keys filterValues.
            String sourceField = column;
            // Without any TableInfo the column is used as named, as VARCHAR with zero precision.
            int sqlType = Types.VARCHAR;
            int precision = 0;

            if (columnMapping != null && columnMapping.hasColumn(column)) {
                column = columnMapping.getTargetName(left.getName());
                sourceField = StringUtil.valueOrDefault(
                    columnMapping.getAttribute(left.getName(), "other:sourcefield"),
                    column);
                sqlType = columnMapping.getSqlType(left.getName());
                precision = columnMapping.getScale(left.getName());
            }
            else if (columnMapping != null) {
                // With a mapping present, a column it does not know is an error rather than a
                // pass-through.
                throw Errors.wrap(new ParseError("'" + column + "' is not a valid column."));
            }

            column = column.toLowerCase();

            // Use the specified operator
            String compareOp = spec.getOperator();

            // IN and NOT IN reduce to per-value equality and NOT LIKE to LIKE, moving the negation
            // into the local flag. Example: a NOT IN (1, 2) sets not, and '=' is negated to '!='
            // below.
            if (compareOp.toUpperCase().equals("IN")) {
                compareOp = "=";
            }
            else if (compareOp.toUpperCase().equals("NOT IN")) {
                not = !not;
                compareOp = "=";
            }
            else if (compareOp.toUpperCase().equals("NOT LIKE")) {
                not = !not;
                compareOp = "LIKE";
            }

            // NOT a < b is a >= b
            if (not)
                compareOp = negateOperator(compareOp);

            //********************************************************************
            // Use the literal input values
            //********************************************************************
            String value = "";

            if (expr instanceof ValueListSpec) {

                ValueListSpec values = (ValueListSpec)expr;
                StringBuilder sb = new StringBuilder();
                Filter filter = null;
                FilterList fltList = null;

                // With several values the list is OR (1) normally and AND (0) under NOT, so a NOT
                // IN (1, 2) gives a != 1 AND a != 2. One value returns its lone filter; an empty
                // list returns null.
                if (values.getValues().length > 1) {
                    fltList = new FilterList();
                    if (not)
                        fltList.setOperator(0);
                    else
                        fltList.setOperator(1);
                }

                for (int i=0; i < values.getValues().length; i++) {

                    Value v = null;
                    try {
                        v = values.getValues()[i].getValue();
                    }
                    catch (Exception ex) {
                        throw new HBaseException("ApacheHBaseAttributeBuilder", ErrorCodeException.messageOf(ex));
                    }

                    value = AbstractQuery.toSqlValue(sqlType, v, precision, connectionProvider);
                    filter = buildComparator(converter, column, sourceField, value, compareOp, not, columns);
                    if (fltList != null)
                        fltList.addFilter(filter);

                    if (sb.length() > 0)
                        sb.append(",");
                    // filterValues receives the trimmed values joined by commas, while each
                    // comparator gets its value untrimmed.
                    sb.append(value.trim());
                }

                addFilterValue(filterValues, column, sb.toString());
                if (fltList != null)
                    return fltList;
                return filter;
            }

            //********************************************************************
            // Use the specified input parameter value
            //********************************************************************
            try {

                if (expr instanceof ColumnExpression) {

                    // A bare name on the value side is looked up as a parameter, matched exactly
                    // or after dropping a leading '@' (@id matches id). The first match is used
                    // as-is, without SQL conversion. A null value makes buildComparator report the
                    // condition unsupported.
                    if (((ColumnExpression)expr).getTable() == null) {
                        for (int p = 0; p < params.size(); p++)
                        {
                            if (params.get(p).getName().equals(((ColumnExpression)expr).getName()))
                            {
                                value = params.get(p).getValue();
                                addFilterValue(filterValues, column, value);
                                return buildComparator(converter, column, sourceField, value, compareOp, not, columns);
                            }
                            else if (((ColumnExpression)expr).getName().indexOf('@') == 0  && params.get(p).getName().equals(((ColumnExpression)expr).getName().substring(1))) {

                                value = params.get(p).getValue();
                                addFilterValue(filterValues, column, value);
                                return buildComparator(converter, column, sourceField, value, compareOp, not, columns);
                            }
                        }
                    }
                    else {
                        // A table-qualified column on the value side yields its own value as a
                        // string.
                        value = expr.getValue().getString(null);
                    }
                }
                else {

                        // A literal is converted with the mapped SQL type and scale, or with the
                        // VARCHAR defaults.
                        value = AbstractQuery.toSqlValue(sqlType, expr.getValue(), precision, connectionProvider);
                }

                addFilterValue(filterValues, column, value);
                return buildComparator(converter, column, sourceField, value, compareOp, not, columns);

            }
            catch (Exception ex) {
                // Any failure during conversion or comparator building is rethrown through
                // Errors.wrap.
                throw Errors.wrap(ex);
            }
        }

        // Node types other than NOT, logical and comparison produce no filter.
        return null;
   }

    /**
     * Builds one leaf filter, or returns null when the condition cannot be expressed. An operator
     * that toCompareOperator cannot map also ends in the final null.
     */
    private Filter buildComparator(ConverterSpec spec, String column, String sourceField, String value, String op, boolean not, Hashtable columns) {

        // A null value cannot be filtered on, so the condition is marked partial and left out.
        if (value == null) {

            if (filterListener != null) {

                filterListener.setStatus(ConditionStatus.Partial);
                filterListener.addUnsupported(spec);
            }

            return null;
        }

        // A filter holds 'x%' (a prefix) and '%x%' (a substring) exactly; the engine filters by another LIKE pattern,
        // of which only '%x' is sent, as the wider substring
        boolean inexact = op.equalsIgnoreCase("LIKE") && (!value.endsWith("%") || value.replaceAll("^%|%$", "").indexOf('%') >= 0);
        // Example: 'ab%' and '%ab%' are exact. 'ab' has no trailing '%', and 'a%b%' keeps an inner
        // '%' once one leading and one trailing '%' are stripped, so both are inexact and
        // reported.
        if (inexact && filterListener != null) {

            filterListener.setStatus(ConditionStatus.Partial);
            filterListener.addUnsupported(spec);
        }
        // Only an inexact '%ab', whose single '%' is at index 0, goes on as the wider substring
        // match; every other inexact pattern returns null. Under NOT even '%ab' is dropped: NOT of
        // the substring match would exclude 'abx', which NOT LIKE '%ab' keeps.
        if (inexact && (not || value.lastIndexOf('%') != 0))
            return null;

        if  (column.equalsIgnoreCase(HBaseConnection.rowKeyAlias)) {

            // '%ab%' or '%ab' loses every '%' and matches keys containing ab, using NOT_EQUAL when
            // negated.
            if (op.equalsIgnoreCase("LIKE") && value.startsWith("%")) {

                value = StringUtil.replace(value, "%", "");

                RowFilter cmpFil = new RowFilter(value);
                cmpFil.setComparatorType("SubstringComparator");
                cmpFil.setCompareOp(not ?
                    toCompareOperator("!=") : toCompareOperator("="));
                return cmpFil;
            }
            else if (op.equalsIgnoreCase("LIKE") && value.endsWith("%")) {

                // The trailing '%' is cut, so 'ab%' tests the prefix ab. The negated form uses a
                // NOT_EQUAL RowFilter with a prefix comparator, and the positive form a
                // PrefixFilter.
                if (not) {
                    RowFilter cmpFil = new RowFilter(value.substring(0, value.length() - 1));
                    cmpFil.setComparatorType("BinaryPrefixComparator");
                    cmpFil.setCompareOp(toCompareOperator("!="));
                    return cmpFil;
                }
                return new PrefixFilter(value.substring(0, value.length() - 1));
            }

            // Plain comparisons use a binary comparator on the whole key; a NO_OP mapping builds
            // nothing here.
            if (!toCompareOperator(op).equals("NO_OP")) {

                RowFilter cmpFil = new RowFilter(value);
                cmpFil.setComparatorType("BinaryComparator");
                cmpFil.setCompareOp(toCompareOperator(op));
                return cmpFil;
            }
        }
        else if (column.endsWith(HBaseConnection.updateTimeSuffix)) {

             // Columns ending with the update-time suffix get no filter and are only reported as
             // partial.
             if (filterListener != null) {

                 filterListener.setStatus(ConditionStatus.Partial);
                 filterListener.addUnsupported(spec);
             }
        }
        else {

            // A filtered column joins the columns table unless that table is null or empty, in
            // which case it is left as it is.
            if (columns != null && columns.size() > 0 && !columns.containsKey(column))
                columns.put(column, column);

            // Inexact patterns were stopped above, so any '%' left sits at an end. After every '%'
            // is removed the bare text is compared with EQUAL, or NOT_EQUAL under NOT, on the
            // source field.
            if (op.equalsIgnoreCase("LIKE") && value.indexOf('%') >= 0) {

                // 'x%' is a prefix, '%x%' a substring
                String comparator = value.startsWith("%") ? "SubstringComparator" : "BinaryPrefixComparator";
                value = StringUtil.replace(value, "%", "");

                ColumnValueFilter filter = new ColumnValueFilter();
                filter.setColumn(sourceField);
                filter.setOp(not ?
                    toCompareOperator("!=") : toCompareOperator("="));
                filter.setFilterIfMissingFlag(true);
                filter.setComparator(comparator);
                filter.setValue(value);
                return filter;
            }

            // Other mapped operators compare the source field with a binary comparator; NO_OP
            // falls through to null.
            if (!toCompareOperator(op).equals("NO_OP")) {

                ColumnValueFilter filter = new ColumnValueFilter();
                filter.setColumn(sourceField);
                filter.setOp(toCompareOperator(op));
                filter.setFilterIfMissingFlag(true);
                filter.setComparator("BinaryComparator");
                filter.setValue(value);
                return filter;
            }
       }

       return null;
    }

    /**
     * Prepares the value that can be used by the filter to limit records returned on a read operation.
     *
     * @param filterValues HashTable of key values pairs.
     * @param column Columns name.
     * @param value Value applied to the column name.
     */
    private void addFilterValue(Hashtable filterValues, String column, String value) {

        // Skipped without a table or a value. A repeated column appends, so two conditions on a
        // with values 1 and 2 leave "1,2".
        if (filterValues == null || value == null) return;

        if (filterValues.containsKey(column)) {

             String existing = (String)filterValues.get(column);

             filterValues.remove(column);
             filterValues.put(column, existing + "," + value);
        }
        else
            filterValues.put(column, value);
    }

    /**
     * Translates a comparison operator used in SQL to a comparison operator used in the table.
     *
     * @param op SQL comparison operator.
     */
    private String toCompareOperator(String op) {

        // Only these six SQL operators map, with '<>' and '!=' both giving NOT_EQUAL. Anything
        // else, LIKE included, gives NO_OP, which callers treat as no filter.
        if (op.equals("="))
            return "EQUAL";
        else if (op.equals(">"))
            return "GREATER";
        else if (op.equals(">="))
            return "GREATER_OR_EQUAL";
        else if (op.equals("<"))
            return "LESS";
        else if (op.equals("<="))
            return "LESS_OR_EQUAL";
        else if (op.equals("!=") || op.equals("<>"))
            return "NOT_EQUAL";

        // Unsupported operator
        return "NO_OP";
    }

    /**
     * Returns the SQL comparison operator of the negated comparison.
     *
     * @param op SQL comparison operator.
     */
    private String negateOperator(String op) {

        // Returns the complement operator. Ones without a complement, such as LIKE, come back
        // unchanged and their negation stays in the pending NOT flag.
        switch (op) {
            case "=": return "!=";
            case "!=":
            case "<>": return "=";
            case ">": return "<=";
            case ">=": return "<";
            case "<": return ">=";
            case "<=": return ">";
            default: return op;
        }
    }

 /** Instance methods details - End */
}
