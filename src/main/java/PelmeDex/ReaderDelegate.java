package PelmeDex;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * The SQL tokenizer under HBaseReader. It splits statement text into tokens (words,
 * quoted names, strings, numbers, parameters, symbols and hints; other comments are
 * skipped) and reads them in order: peekRow takes the next token, nextRow looks at it.
 */
final class ReaderDelegate {
    private static final DataRow END = new DataRow(null, null, DataRow.Kind.END);
    private static final String SYMBOLS2 = " <= >= <> != || ";

    private final ReaderSchema schema;
    private ArrayList<DataRow> tokens;
    private int position;
    private int maxRows = Integer.MAX_VALUE;

    ReaderDelegate(String sql) {
        this(sql, null);
    }

    ReaderDelegate(String sql, ReaderSchema schema) {
        this.schema = schema;
        runQuery(sql);
    }

    /** Starts reading another text. */
    void runQuery(String sql) {
        this.tokens = tokenize(sql);
        this.position = 0;
    }

    boolean hasNextRow() {
        return this.position < Math.min(this.tokens.size(), this.maxRows);
    }

    /** The next token, without taking it; the end token at the end. */
    DataRow nextRow() {
        return hasNextRow() ? this.tokens.get(this.position) : END;
    }

    /** Takes the next token; the end token at the end. */
    DataRow peekRow() {
        DataRow row = nextRow();
        if (hasNextRow()) {
            this.position++;
        }
        return row;
    }

    DataRow[] nextRows(int max) {
        DataRow[] rows = new DataRow[Math.max(0, Math.min(max, Math.min(this.tokens.size(), this.maxRows) - this.position))];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = peekRow();
        }
        return rows;
    }

    /** The token taken last, or null. */
    DataRow currentRow() {
        return (this.position > 0) ? this.tokens.get(this.position - 1) : null;
    }

    /** The syntax error to throw. */
    Exception getError(String message) {
        return new ErrorCodeException(message);
    }

    /** Takes the next token, which must be the keyword or symbol. */
    void openQuery(String keyword) throws Exception {
        DataRow row = peekRow();
        if (!row.matches(keyword)) {
            throw getError(MessageFormat.format("Syntax error near [{0}]. Expected [{1}].", row.text, keyword));
        }
    }

    /** The number of tokens taken. */
    int getRowCount() {
        return this.position;
    }

    /** The number of tokens in the text. */
    int getColumnCount() {
        return this.tokens.size();
    }

    /** Reads no more than that many tokens. */
    void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    /** The first token: the statement's keyword. */
    DataRow getMetaRow() {
        return this.tokens.isEmpty() ? null : this.tokens.get(0);
    }

    String getSchemaName() {
        return (this.schema == null) ? null : this.schema.getSchemaName();
    }

    String getTableName() {
        return (this.schema == null) ? null : this.schema.getTableName();
    }

    void close() {
        this.tokens.clear();
        this.position = 0;
    }

    /** SELECT * FROM the schema's table, with the filter as its WHERE condition. */
    static String buildQuery(Value filter, ReaderSchema source) {
        String table = "[" + source.getTableName().replace("]", "]]") + "]";
        if (!StringUtil.isEmpty(source.getSchemaName())) {
            table = "[" + source.getSchemaName().replace("]", "]]") + "]." + table;
        }
        String where = (filter == null) ? null : filter.getString(null);
        return "SELECT * FROM " + table + (StringUtil.isEmpty(where) ? "" : " WHERE " + where);
    }

    private static ArrayList<DataRow> tokenize(String sql) {
        ArrayList<DataRow> tokens = new ArrayList<DataRow>();
        int n = (sql == null) ? 0 : sql.length();
        int i = 0;
        while (i < n) {
            char c = sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (sql.startsWith("--", i)) {
                i = sql.indexOf('\n', i);
                i = (i < 0) ? n : i;
            } else if (sql.startsWith("/*", i)) {
                int end = sql.indexOf("*/", i + 2);
                if (end < 0) {
                    throw new ErrorCodeException(MessageFormat.format("Syntax error near [{0}]. The comment is not closed.", sql.substring(start)));
                }
                i = end + 2;
                if (sql.startsWith("/*+", start)) {
                    tokens.add(new DataRow(sql.substring(start + 3, end).trim(), null, DataRow.Kind.HINT));
                }
            } else if (c == '\'' || c == '"' || c == '[' || c == '`') {
                char close = (c == '[') ? ']' : c;
                StringBuilder value = new StringBuilder();
                for (i++; ; i++) {
                    if (i >= n) {
                        throw new ErrorCodeException(MessageFormat.format("Syntax error near [{0}]. The quote is not closed.", sql.substring(start)));
                    }
                    if (sql.charAt(i) == close && (i + 1 >= n || sql.charAt(i + 1) != close)) {
                        break;
                    }
                    value.append(sql.charAt(i));
                    i += (sql.charAt(i) == close) ? 1 : 0;
                }
                i++;
                tokens.add((c == '\'') ? new DataRow(value.toString(), null, DataRow.Kind.STRING)
                        : new DataRow(value.toString(), value.toString(), DataRow.Kind.NAME));
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
                while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
                    i++;
                }
                if (i + 1 < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')
                        && (Character.isDigit(sql.charAt(i + 1)) || "+-".indexOf(sql.charAt(i + 1)) >= 0)) {
                    for (i += 2; i < n && Character.isDigit(sql.charAt(i)); i++) {
                    }
                }
                tokens.add(new DataRow(sql.substring(start, i), null, DataRow.Kind.NUMBER));
            } else if (Character.isLetter(c) || c == '_' || c == '@' || c == '?') {
                for (i++; c != '?' && i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_' || sql.charAt(i) == '$'); i++) {
                }
                String text = sql.substring(start, i);
                tokens.add((c == '@' || c == '?') ? new DataRow(text, null, DataRow.Kind.PARAMETER) : new DataRow(text, text, DataRow.Kind.WORD));
            } else {
                i += (i + 1 < n && SYMBOLS2.contains(" " + sql.substring(i, i + 2) + " ")) ? 2 : 1;
                tokens.add(new DataRow(sql.substring(start, i), null, DataRow.Kind.SYMBOL));
            }
        }
        return tokens;
    }
}
