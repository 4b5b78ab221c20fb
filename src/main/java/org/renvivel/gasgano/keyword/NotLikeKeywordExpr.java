/*
 * Inverts the wildcard like match: the parent's pattern check and match run first, then the
 * opposite result is returned.
 */
package org.renvivel.gasgano.keyword;

public class NotLikeKeywordExpr extends LikeKeywordExpr {
    static final long serialVersionUID = -2800013022383662211L;
    public static final String opString = "notlike";
    
    public NotLikeKeywordExpr(Object l, Object r) {
        super(l, r);
    }
    
    public boolean evaluate(KeywordSet s) throws ExpressionEvaluationException {
		// Exceptions from the parent propagate without negation, so a bad pattern is still an
		// error rather than a true result.
		boolean rc = !super.evaluate(s);
        
        return rc;
    }
    
    
    public String getOpString() {
        return opString;
    }
    
    /** Create a copy and return it.  The copy is a deep copy.  */
    public DefaultBoolKeywordExpr copy() {
        DefaultBoolKeywordExpr rc = new NotLikeKeywordExpr(getLeftValue(), getRightValue());
        return rc;
    }
}
