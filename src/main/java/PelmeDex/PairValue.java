/*
 * Holds two objects and marks the pair with value type 4.
 */
package PelmeDex;

public class PairValue extends BasePair
{
  public PairValue(Object val1, Object val2) {
    super(val1, val2);
    setValueType(4);
  }
}
