package PelmeDex;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * The SQL tokenizer under HBaseReader. It splits statement text into tokens (words,
 * quoted names, strings, numbers, parameters, symbols and hints; other comments are
 * skipped) and reads them in order: nextToken takes the next token, peekToken looks at it.
 */
final class ReaderDelegate {
    private static final Token END = new Token(null, null, Token.Kind.END);
    private static final String SYMBOLS2 = " <= >= <> != || ";

    private final ReaderSchema schema;
    private ArrayList<Token> tokens;
    private int position;
    private int maxTokens = Integer.MAX_VALUE;

    ReaderDelegate(String sql) {
        this(sql, null);
    }

    ReaderDelegate(String sql, ReaderSchema schema) {
        this.schema = schema;
        setText(sql);
    }

    /** Starts reading another text. */
    void setText(String sql) {
        this.tokens = tokenize(sql);
        this.position = 0;
    }

    boolean hasNextToken() {
        return this.position < Math.min(this.tokens.size(), this.maxTokens);
    }

    /** The next token, without taking it; the end token at the end. */
    Token peekToken() {
        return hasNextToken() ? this.tokens.get(this.position) : END;
    }

    /** Takes the next token; the end token at the end. */
    Token nextToken() {
        Token token = peekToken();
        if (hasNextToken()) {
            this.position++;
        }
        return token;
    }

    Token[] nextTokens(int max) {
        Token[] taken = new Token[Math.max(0, Math.min(max, Math.min(this.tokens.size(), this.maxTokens) - this.position))];
        for (int i = 0; i < taken.length; i++) {
            taken[i] = nextToken();
        }
        return taken;
    }

    /** The token taken last, or null. */
    Token currentToken() {
        return (this.position > 0) ? this.tokens.get(this.position - 1) : null;
    }

    /** The syntax error to throw. */
    Exception getError(String message) {
        return new ErrorCodeException(message);
    }

    /** Takes the next token, which must be the keyword or symbol. */
    void expect(String keyword) throws Exception {
        Token token = nextToken();
        if (!token.matches(keyword)) {
            throw getError(MessageFormat.format("Syntax error near [{0}]. Expected [{1}].", token.text, keyword));
        }
    }

    /** The number of tokens taken. */
    int getPosition() {
        return this.position;
    }

    /** The number of tokens in the text. */
    int getTokenCount() {
        return this.tokens.size();
    }

    /** Reads no more than that many tokens. */
    void setMaxTokens(int maxTokens) {
        this.maxTokens = maxTokens;
    }

    /** The first token: the statement's keyword. */
    Token getFirstToken() {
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

    private static ArrayList<Token> tokenize(String sql) {
        ArrayList<Token> tokens = new ArrayList<Token>();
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
                    tokens.add(new Token(sql.substring(start + 3, end).trim(), null, Token.Kind.HINT));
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
                tokens.add((c == '\'') ? new Token(value.toString(), null, Token.Kind.STRING)
                        : new Token(value.toString(), value.toString(), Token.Kind.NAME));
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
                while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
                    i++;
                }
                if (i + 1 < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')
                        && (Character.isDigit(sql.charAt(i + 1)) || "+-".indexOf(sql.charAt(i + 1)) >= 0)) {
                    for (i += 2; i < n && Character.isDigit(sql.charAt(i)); i++) {
                    }
                }
                tokens.add(new Token(sql.substring(start, i), null, Token.Kind.NUMBER));
            } else if (Character.isLetter(c) || c == '_' || c == '@' || c == '?') {
                for (i++; c != '?' && i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_' || sql.charAt(i) == '$'); i++) {
                }
                String text = sql.substring(start, i);
                tokens.add((c == '@' || c == '?') ? new Token(text, null, Token.Kind.PARAMETER) : new Token(text, text, Token.Kind.WORD));
            } else {
                i += (i + 1 < n && SYMBOLS2.contains(" " + sql.substring(i, i + 2) + " ")) ? 2 : 1;
                tokens.add(new Token(sql.substring(start, i), null, Token.Kind.SYMBOL));
            }
        }
        return tokens;
    }
}
