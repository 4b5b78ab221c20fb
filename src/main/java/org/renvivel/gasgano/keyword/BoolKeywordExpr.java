package org.renvivel.gasgano.keyword;

/**
 * Interface which defines methods for a boolean keyword expression
 */
public interface BoolKeywordExpr {
   /**
    * This method evaluates an expression and returns the result. A keyword set
    * can also be set to retrieve known keywords from the set (if they exist)
    * @param f the known keyword set
    * @return boolean the result of the expression
    * @throws ExpressionEvaluationException thrown in case of any error
    */
   boolean evaluate(KeywordSet f) throws ExpressionEvaluationException;
}
