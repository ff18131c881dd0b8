package PelmeDex;

/** The context a statement is parsed in, handed to every statement's constructor. */
public class ParserContext {
}
