package PelmeDex;

/** The operator of an ArithmeticExpression. */
public enum ArithmeticOperator {
    PLUS, MINUS, MULTIPLY, DIVIDE, MODULUS, CONCAT, BitwiseAND
}
