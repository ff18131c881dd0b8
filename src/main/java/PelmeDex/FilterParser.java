package PelmeDex;

import java.util.ArrayList;

/**
 * Reads a filter of the HBase filter language, e.g.
 * SingleColumnValueFilter('f', 'q', =, 'binary:v') AND (PrefixFilter('r') OR ColumnRangeFilter('a', true, 'c', false)):
 * filter calls with quoted ('' for a quote) or bare arguments, joined by AND (binding tighter)
 * and OR, and grouped by parentheses.
 */
public class FilterParser {
    private ArrayList<String> tokens;
    private int pos;

    public Filter parse(String text) throws HBaseException {
        tokens = tokenize(text);
        pos = 0;
        Filter filter = parseList("OR", 1);
        if (pos < tokens.size())
            throw Errors.wrap(new ParseError("Unexpected '" + tokens.get(pos) + "' in the filter: " + text));
        return filter;
    }

    /** Operands joined by the keyword (OR, or AND under it), as a FilterList of the operator when more than one. */
    private Filter parseList(String keyword, int operator) throws HBaseException {
        Filter first = (operator == 1) ? parseList("AND", 0) : parseOperand();
        FilterList list = null;
        while (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(keyword)) {
            pos++;
            if (list == null) {
                list = new FilterList();
                list.setOperator(operator);
                list.addFilter(first);
            }
            list.addFilter((operator == 1) ? parseList("AND", 0) : parseOperand());
        }
        return (list == null) ? first : list;
    }

    private Filter parseOperand() throws HBaseException {
        String name = next();
        if (name.equals("(")) {
            Filter filter = parseList("OR", 1);
            expect(")");
            return filter;
        }
        ArrayList<String> args = new ArrayList<String>();
        expect("(");
        while (!peek(")")) {
            String arg = next();
            args.add(arg.startsWith("'") ? arg.substring(1, arg.length() - 1).replace("''", "'") : arg);
            if (peek(",")) pos++;
            else break;
        }
        expect(")");
        switch (name) {
            case "SingleColumnValueFilter": return ColumnValueFilter.createFrom(args);
            case "SingleColumnValueExcludeFilter": return SingleColumnValueExcludeFilter.parse(args);
            case "ColumnRangeFilter": return ColumnRangeFilter.fromArgs(args);
            case "ColumnPaginationFilter": return ColumnPaginationFilterJson.parse(args);
            case "PrefixFilter":
                if (args.size() != 1)
                    throw Errors.wrap(new ParseError("PrefixFilter expected one parameter, such as PrefixFilter('prefix')"));
                return new PrefixFilter(args.get(0));
            default:
                throw Errors.wrap(new ParseError("Unknown filter: " + name));
        }
    }

    private String next() throws HBaseException {
        if (pos >= tokens.size()) throw Errors.wrap(new ParseError("The filter ends too early."));
        return tokens.get(pos++);
    }

    private boolean peek(String token) {
        return pos < tokens.size() && tokens.get(pos).equals(token);
    }

    private void expect(String token) throws HBaseException {
        String found = next();
        if (!found.equals(token)) throw Errors.wrap(new ParseError("Expected '" + token + "' but found '" + found + "' in the filter."));
    }

    /** Quoted strings (with their quotes), ( ) , and the runs of other characters between them and blanks. */
    private static ArrayList<String> tokenize(String text) throws HBaseException {
        ArrayList<String> tokens = new ArrayList<String>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (c == '\'') {
                i++;
                while (i < text.length() && (text.charAt(i) != '\'' || text.startsWith("''", i))) i += (text.charAt(i) == '\'') ? 2 : 1;
                if (i >= text.length()) throw Errors.wrap(new ParseError("Unterminated string in the filter: " + text));
                i++;
            } else if ("(),".indexOf(c) >= 0) {
                i++;
            } else {
                while (i < text.length() && !Character.isWhitespace(text.charAt(i)) && "(),'".indexOf(text.charAt(i)) < 0) i++;
            }
            tokens.add(text.substring(start, i));
        }
        return tokens;
    }
}
