package org.renvivel.gasgano.keyword;

/** Class for the != expression.
 */
public class NEqKeywordExpr extends BinaryKeywordExpr {
    static final long serialVersionUID = -7387657104792205710L;
    public static final String opString = "!=";
    
    public NEqKeywordExpr(Object l, Object r) {
        super(l, r);
    }
    
    /**
     * Any comparison involving NaN returns true, including NaN != NaN.
     */
    public boolean eval(float l, float r) {
        return l != r;
    }
    
    /**
     * Case-sensitive. A null left value throws NullPointerException.
     */
    public boolean eval(String l, String r) {
        return !l.equals(r);
    }
    
    public String getOpString() {
        return opString;
    }
    
    /** Create a copy and return it.  The copy is a deep copy.  */
    public DefaultBoolKeywordExpr copy() {
        DefaultBoolKeywordExpr rc = new NEqKeywordExpr(getLeftValue(), getRightValue());
        return rc;
    }
}
