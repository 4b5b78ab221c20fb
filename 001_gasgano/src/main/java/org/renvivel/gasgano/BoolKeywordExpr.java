package org.renvivel.gasgano;

/**
 * A boolean type keyword expression is one whose evaluation results in a boolean.
 */

public interface BoolKeywordExpr {
	/**
	 * Evaluate this expression using a keyword set for keyword lookups.
	 * @param query is the query set used for value replacement.
	 * @return the result of evaluating this expression.
	 *
	 * @exception 	ExpressionEvaluationException
	 * signals a problem with the syntax or operand types of the expression.
	 */
	boolean evaluate(KeywordSet query) throws ExpressionEvaluationException;
}
