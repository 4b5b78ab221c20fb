package org.renvivel.gasgano.keyword;

/** 
 * This exception is thrown when the evaluation of a keyword expression fails
 */
public class ExpressionEvaluationException extends Exception {
    public ExpressionEvaluationException(String s) {
        super(s);
    }
}
