package PelmeDex;

import java.text.MessageFormat;

/**
 * Reads a SELECT from SQL text through HBaseReader: its select list (columns, *, literals, function
 * calls, CASE, conditions, each with an alias or none), FROM a table [INNER JOIN a table ON a condition
 * ...], WHERE, ORDER BY; and UNION [ALL] of such statements, either side in parentheses. Its conditions
 * and values are the expressions the WHERE of UPDATE and DELETE and the INSERT values are read as too.
 */
final class SelectReader {
    /** The words that a bare name is not: after a table or a select item, they are no alias. */
    private static final String KEYWORDS = " SELECT ALL FROM WHERE GROUP HAVING ORDER BY LIMIT UNION INNER LEFT RIGHT FULL OUTER CROSS JOIN ON"
            + " AND OR NOT AS IN LIKE CASE WHEN THEN ELSE END ";
    private static final String COMPARISONS = " = <> != < <= > >= ";

    private SelectReader() {
    }

    /** A SELECT, or a UNION of them, to the end of the text. */
    static AbstractStatement read(HBaseReader reader, ParserContext context) throws Exception {
        AbstractStatement statement = readUnion(reader, context);
        readEnd(reader);
        return statement;
    }

    /** Fails unless the text is read to its end. */
    static void readEnd(HBaseReader reader) throws Exception {
        if (reader.hasNextToken()) {
            throw reader.getError(MessageFormat.format("Syntax error near [{0}]", reader.peekToken().text));
        }
    }

    private static AbstractStatement readUnion(HBaseReader reader, ParserContext context) throws Exception {
        AbstractStatement statement = readQuery(reader, context);
        while (take(reader, "UNION")) {
            CompositeStatement union = new CompositeStatement(statement, context);
            union.setUnionAll(take(reader, "ALL"));
            union.setRightStatement(readQuery(reader, context));
            statement = union;
        }
        return statement;
    }

    private static AbstractStatement readQuery(HBaseReader reader, ParserContext context) throws Exception {
        if (!take(reader, "(")) {
            return readSelect(reader, context);
        }
        AbstractStatement statement = readUnion(reader, context);
        reader.expect(")");
        return statement;
    }

    /** SELECT item, ... FROM table [alias] [[INNER] JOIN table [alias] ON condition ...] [WHERE condition] [ORDER BY term, ...]. */
    static SelectStatement readSelect(HBaseReader reader, ParserContext context) throws Exception {
        reader.expect("SELECT");
        TypedList<ConverterSpec> items = new TypedList<ConverterSpec>();
        do {
            items.add(readItem(reader));
        } while (take(reader, ","));
        reader.expect("FROM");
        TableReference table = readTable(reader);
        for (TableReference last = table; take(reader, "INNER") || reader.peekToken().matches("JOIN"); ) {
            reader.expect("JOIN");
            TableReference joined = readTable(reader);
            reader.expect("ON");
            last.setJoin(new JoinClause(joined, readCondition(reader)));
            last = joined;
        }
        ConverterSpec where = take(reader, "WHERE") ? readCondition(reader) : null;
        TypedList<ConverterSpec> order = null;
        if (take(reader, "ORDER")) {
            reader.expect("BY");
            order = new TypedList<ConverterSpec>();
            do {
                order.add(readCondition(reader));
            } while (take(reader, ","));
        }
        return new SelectStatement(null, where, null, new TypedList<ColumnRef>(), items, false, table, order, false, null, null, false, context);
    }

    /** A select item: *, a column, or an expression (under its alias). */
    private static ConverterSpec readItem(HBaseReader reader) throws Exception {
        if (take(reader, "*")) {
            return new ColumnEntry(null, "*", null);
        }
        ConverterSpec value = readCondition(reader);
        String alias = readAlias(reader);
        if (alias == null) {
            return value;
        }
        return (value instanceof ColumnEntry) ? new ColumnEntry(((ColumnEntry) value).getTable(), ((ColumnEntry) value).getName(), alias)
                : new ColumnExpression(null, alias, alias, value);
    }

    private static TableReference readTable(HBaseReader reader) throws Exception {
        return new TableReference(null, null, readName(reader, "table"), readAlias(reader));
    }

    /** AS name, or a name that is no keyword; null for none. */
    private static String readAlias(HBaseReader reader) throws Exception {
        Token next = reader.peekToken();
        if (take(reader, "AS") || (next.isName() && !isKeyword(next))) {
            return readName(reader, "alias");
        }
        return null;
    }

    private static String readName(HBaseReader reader, String what) throws Exception {
        Token token = reader.nextToken();
        if (!token.isName() || isKeyword(token)) {
            throw reader.getError(MessageFormat.format("Syntax error near [{0}]. Expected a {1} name.", token.text, what));
        }
        return token.name;
    }

    /** A condition or a value: ORs of ANDs of [NOT] comparisons. */
    static ConverterSpec readCondition(HBaseReader reader) throws Exception {
        ConverterSpec condition = readAnd(reader);
        while (take(reader, "OR")) {
            condition = new LogicalSpec(condition, LogicalOperator.Or, readAnd(reader));
        }
        return condition;
    }

    private static ConverterSpec readAnd(HBaseReader reader) throws Exception {
        ConverterSpec condition = readNot(reader);
        while (take(reader, "AND")) {
            condition = new LogicalSpec(condition, LogicalOperator.And, readNot(reader));
        }
        return condition;
    }

    private static ConverterSpec readNot(HBaseReader reader) throws Exception {
        return take(reader, "NOT") ? new NotSpec(readNot(reader)) : readComparison(reader);
    }

    /** value [op value | [NOT] LIKE value | [NOT] IN (value, ...)]. */
    private static ConverterSpec readComparison(HBaseReader reader) throws Exception {
        ConverterSpec left = readValue(reader);
        String not = take(reader, "NOT") ? "NOT " : "";
        if (take(reader, "LIKE")) {
            return new ComparisonSpec(left, not + "LIKE", readValue(reader));
        }
        if (!not.isEmpty() || reader.peekToken().matches("IN")) {
            reader.expect("IN");
            reader.expect("(");
            return new ComparisonSpec(left, not + "IN", new ValueListSpec(readList(reader).toArray(new ConverterSpec[0])));
        }
        Token operator = reader.peekToken();
        if (operator.kind == Token.Kind.SYMBOL && COMPARISONS.contains(" " + operator.text + " ")) {
            reader.nextToken();
            return new ComparisonSpec(left, operator.text, readValue(reader));
        }
        return left;
    }

    /** value, ...) with its ( taken. */
    private static TypedList<ConverterSpec> readList(HBaseReader reader) throws Exception {
        TypedList<ConverterSpec> values = new TypedList<ConverterSpec>();
        if (!take(reader, ")")) {
            do {
                values.add(readCondition(reader));
            } while (take(reader, ","));
            reader.expect(")");
        }
        return values;
    }

    /**
     * A value: a literal ([-]number, 'text', NULL, TRUE, FALSE), a parameter (@name, a column of no
     * table), a column [table.]name, a function call name(value, ...), CASE, or (condition).
     */
    static ConverterSpec readValue(HBaseReader reader) throws Exception {
        Token token = reader.nextToken();
        String sign = "";
        if (token.matches("-") || token.matches("+")) {
            sign = token.matches("-") ? "-" : "";
            token = reader.nextToken();
            if (token.kind != Token.Kind.NUMBER) {
                throw reader.getError(MessageFormat.format("Syntax error near [{0}]. Expected a value.", token.text));
            }
        }
        if (token.kind == Token.Kind.NUMBER) {
            return new ValueExpression(new Value(ValueKind.NUMBER, sign + token.text));
        } else if (token.kind == Token.Kind.STRING) {
            return new ValueExpression(new Value(ValueKind.STRING, token.text));
        } else if (token.kind == Token.Kind.PARAMETER) {
            return new ColumnEntry(null, token.text, null);
        } else if (token.matches("NULL")) {
            return new ValueExpression(Value.nullValue());
        } else if (token.matches("TRUE") || token.matches("FALSE")) {
            return new ValueExpression(token.matches("TRUE") ? Value.trueValue() : Value.falseValue());
        } else if (token.matches("CASE")) {
            return readCase(reader);
        } else if (token.matches("(")) {
            ConverterSpec inner = readCondition(reader);
            reader.expect(")");
            return inner;
        } else if (token.isName() && !isKeyword(token)) {
            if (token.kind == Token.Kind.WORD && take(reader, "(")) {
                return new FunctionCall(token.text, readList(reader));
            }
            return take(reader, ".") ? new ColumnEntry(new TableReference(null, null, token.name, null), readName(reader, "column"), null)
                    : new ColumnEntry(null, token.name, null);
        }
        throw reader.getError(MessageFormat.format("Syntax error near [{0}]. Expected a value.", token.text));
    }

    /** [operand] WHEN condition THEN value ... [ELSE value] END, with its CASE taken. */
    private static ConverterSpec readCase(HBaseReader reader) throws Exception {
        ConverterSpec operand = reader.peekToken().matches("WHEN") ? null : readCondition(reader);
        TypedList<ConverterSpec> conditions = new TypedList<ConverterSpec>();
        TypedList<ConverterSpec> results = new TypedList<ConverterSpec>();
        reader.expect("WHEN");
        do {
            conditions.add(readCondition(reader));
            reader.expect("THEN");
            results.add(readCondition(reader));
        } while (take(reader, "WHEN"));
        ConverterSpec otherwise = take(reader, "ELSE") ? readCondition(reader) : null;
        reader.expect("END");
        return new CaseSpec(operand, conditions, results, otherwise);
    }

    /** Takes the next token when it is the keyword or symbol. */
    private static boolean take(HBaseReader reader, String keyword) throws Exception {
        if (!reader.peekToken().matches(keyword)) {
            return false;
        }
        reader.nextToken();
        return true;
    }

    private static boolean isKeyword(Token token) {
        return token.kind == Token.Kind.WORD && KEYWORDS.contains(" " + token.text.toUpperCase() + " ");
    }
}
