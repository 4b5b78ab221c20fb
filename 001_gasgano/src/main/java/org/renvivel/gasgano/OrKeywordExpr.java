package org.renvivel.gasgano;

import java.util.Enumeration;

/**
    Expression representing a logical operation between two 
    expressions.

    @see org.renvivel.gasgano.DefaultBoolKeywordExpr
*/

public class OrKeywordExpr extends DefaultBoolKeywordExpr {

    /*
     when defining a new class derived from DefaultKeywordExpr,
     set the static opString variable to represent the string operator 
     in the infix notation
    */

    public static final String opString = "OR";
    
    /**
      Returns a boolean value resulting from the application of the 
      OR operator to two <CODE>BoolExpression</CODE>'s
     */
    public boolean evaluate(KeywordSet theKeywords) 
        throws ExpressionEvaluationException {
        // Fewer than two terms is an error rather than a default result.
        if (getChildCount() < 2) {
            throw(new ExpressionEvaluationException("OR expression requires at least two arguments"));
        } 
        else {
            // This start value is always overwritten, since at least two children exist here.
            boolean result = true;
            BoolKeywordExpr child;
            
            Enumeration enumeration = children();
            while (enumeration.hasMoreElements()) {
                child = (BoolKeywordExpr) enumeration.nextElement();
                result = child.evaluate(theKeywords);     
                // Later terms are not evaluated, so their exceptions are never raised. The result
                // is false only when every term is false.
                if (result){              //stop evaluation when one term of OR is true
                    break;
                }  
            }  
            return(result);
        }
    }

    /**
      @return <CODE>opString</CODE>, Keywords representing this operator
    */
    public String getOpString() {
	return opString;
    }    
}
