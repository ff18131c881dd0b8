package PelmeDex;

/**
 * The context a statement is parsed in, handed to every statement's constructor: the settings
 * of the parser (the statements granted, whether ALTER is enabled, how text is read).
 */
public class ParserContext {
    public boolean alterEnabled;
    /** The statement keywords the parser accepts. */
    public String[] grants = { "SELECT", "INSERT", "UPDATE", "DELETE" };
    public boolean stripLines = true;
    public boolean allowQuotedStrings;
}
