package PelmeDex;

/**
 * A script function applied to a value: [value | name(params)].
 */
public interface ValueFormatter {

    String evaluate(String value, String[] params) throws HBaseException;
}
