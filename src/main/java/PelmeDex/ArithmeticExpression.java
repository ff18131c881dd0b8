/*
 * Represents a binary arithmetic or concatenation node over two ConverterSpec operands and
 * computes its value on demand. getValue checks canEvaluate, which recurses into both children,
 * then passes their values to the static evaluate. That method yields a null Value when either
 * side is null, a string for CONCAT or for PLUS over two strings, and a DOUBLE Value otherwise.
 */
package PelmeDex;

import java.sql.Types;

public final class ArithmeticExpression extends ConverterSpec {
   private final ArithmeticOperator operator;
   private final ConverterSpec left;
   private final ConverterSpec right;

   public ArithmeticExpression(ArithmeticOperator operator, ConverterSpec left, ConverterSpec right) {
      this.operator = operator;
      this.left = left;
      this.right = right;
   }

   public ArithmeticOperator getOperator() {
      return this.operator;
   }

   /**
    * Returns null for any operator outside the seven handled, so callers rendering text must cope
    * with a missing symbol.
    */
   public String toSymbol() {
      if(ArithmeticOperator.PLUS == this.operator) {
         return "+";
      } else if(ArithmeticOperator.MINUS == this.operator) {
         return "-";
      } else if(ArithmeticOperator.MULTIPLY == this.operator) {
         return "*";
      } else if(ArithmeticOperator.DIVIDE == this.operator) {
         return "/";
      } else if(ArithmeticOperator.MODULUS == this.operator) {
         return "%";
      } else if(ArithmeticOperator.CONCAT == this.operator) {
         return "||";
      } else {
         return ArithmeticOperator.BitwiseAND == this.operator?"&":null;
      }
   }

   @Override
   public boolean canEvaluate() {
      // One unevaluable leaf anywhere below makes getValue return a null Value for the whole tree.
      return this.left != null && this.right != null && this.left.canEvaluate() && this.right.canEvaluate();
   }

   public static Value evaluate(ArithmeticOperator operator, Value leftValue, Value rightValue) {
      // A Java null or a NULL-kind Value on either side short-circuits to a null Value, so no
      // operator branch ever sees a missing operand.
      if (leftValue != null && ValueKind.NULL != leftValue.getKind() && rightValue != null && ValueKind.NULL != rightValue.getKind()) {
          String sLeftV = leftValue.getString(null);
          String sRightV = rightValue.getString(null);

          if (ArithmeticOperator.CONCAT == operator) {
              return new Value(ValueKind.STRING, sLeftV + sRightV);
          }

          // Both kinds must be STRING: a string "2" plus a numeric 3 falls through and yields 5.0.
          if (ArithmeticOperator.PLUS == operator && leftValue.getKind() == ValueKind.STRING && rightValue.getKind() == ValueKind.STRING) {
              return new Value(ValueKind.STRING, sLeftV + sRightV);
          }

          // A failed parse leaves the operand at 0.0, so text such as "abc" counts as zero.
          double dLeftV = 0.0;
          try {
              dLeftV = StringUtil.parseDouble(sLeftV, 0.0, null);
          } catch (Exception e) {
          }
          double dRightV = 0.0;
          try {
              dRightV = StringUtil.parseDouble(sRightV, 0.0, null);
          } catch (Exception e) {
          }
          double dValue = 0.0;
          if (ArithmeticOperator.PLUS == operator) {
              dValue = dLeftV + dRightV;
          } else if (ArithmeticOperator.MINUS == operator) {
              dValue = dLeftV - dRightV;
          } else if (ArithmeticOperator.MODULUS == operator) {
              // A zero divisor is not rejected here; the double remainder then gives NaN.
              dValue = dLeftV % dRightV;
          } else if (ArithmeticOperator.MULTIPLY == operator) {
              dValue = dLeftV * dRightV;
          } else if (ArithmeticOperator.DIVIDE == operator) {
              if (dRightV == 0.0) {
                  throw new RuntimeException("Divide by zero.");
              }
              dValue = dLeftV / dRightV;
          } else if (ArithmeticOperator.BitwiseAND == operator) {
              // Operands are truncated to long first: 6.9 & 3.2 becomes 6 & 3, giving 2.
              dValue = (long) dLeftV & (long) dRightV;
          }
          // An operator matched by no branch returns 0.0.
          return new Value(Types.DOUBLE, Double.valueOf(dValue), null);
      } else {
          return Value.nullValue();
      }
   }

   @Override
   public Value getValue() {
      return this.canEvaluate()?evaluate(this.operator, this.left.getValue(), this.right.getValue()):Value.nullValue();
   }

   public ConverterSpec getLeft() {
      return this.left;
   }

   public ConverterSpec getRight() {
      return this.right;
   }

   @Override
   public Object clone() {
      return new ArithmeticExpression(this.operator, this.left, this.right);
   }

   @Override
   protected void setParent(ConverterSpec parent) {
   }
}
