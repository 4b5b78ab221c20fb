package org.renvivel.gasgano;

/**
 *
 * Exceptions that arise during the evaluation of an expression
 *
 */

public class ExpressionEvaluationException extends Exception {
  public ExpressionEvaluationException (String msg)
  {
    super(msg);
  }
}
