package PelmeDex;

/**
 * A formula function: NAME(args).
 */
public interface FormulaEvaluator {

    String evaluate(String[] args) throws HBaseException;
}
