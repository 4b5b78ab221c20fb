package org.renvivel.gasgano;

/**
 * The <Code>EqKeywordExpr</Code> represents the equality test operator
 *
 */

public class EqKeywordExpr extends BinaryKeywordExpr{

 /**
  * The string identifying the operator, "=".
  */
 public static final String opString = "=";
  
 /**
  * The constructor simply calls the constructor for BinaryKeywordExpr
  */
  public EqKeywordExpr(Object left, Object right){
    super(left, right);
  }

  public boolean eval(float a, float b){
    // This is a == b. A NaN on either side therefore gives false.
    return (!(a != b));
  }

  public boolean eval(String left, String right){
    // A null left operand throws NullPointerException; a null right operand gives false.
    return left.equals(right);
  }

  public String getOpString(){
    return opString;
  }

}
