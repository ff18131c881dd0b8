/*
 * Returns the arcsine, in radians, of a single numeric argument as a string.
 */
package PelmeDex;

public class AsinFunction extends FunctionHandler implements FormulaEvaluator
{

  @Override
  public String evaluate(String[] args)
      throws HBaseException
  {
    if (args.length != 1) {
      throw FormulaErrors.create("ASIN", "You must set one parameter.", new Object[0]);
    }

    double[] values = new double[1];

    // Values outside -1 to 1 are rejected just as unparsable text is.
    if (!NumberArgs.parseDouble(args[0], values) || Math.abs(values[0]) > 1) {
      NumberArgs.invalidArgument("ASIN", args[0]);
    }

    return "" + Math.asin(values[0]);
  }
}
