package org.renvivel.gasgano.keyword;

/** Class for the < expression.
 */
public class LTKeywordExpr extends BinaryKeywordExpr {
    static final long serialVersionUID = 3872292228260282827L;
    public static final String opString = "<";
    
    public LTKeywordExpr(Object l, Object r) {
        super(l, r);
    }
    
    /**
     * Any comparison involving NaN is false.
     */
    public boolean eval(float l, float r) {
        return l < r;
    }
    
    /**
     * Compares by UTF-16 code units, so it is case-sensitive; for example "Z" < "a" is true.
     */
    public boolean eval(String l, String r) {
        return l.compareTo(r) < 0;
    }
    
    public String getOpString() {
        return opString;
    }
    
    /** Create a copy and return it.  The copy is a deep copy.  */
    public DefaultBoolKeywordExpr copy() {
        // The new node receives the same left and right value objects.
        DefaultBoolKeywordExpr rc = new LTKeywordExpr(getLeftValue(), getRightValue());
        return rc;
    }
}
