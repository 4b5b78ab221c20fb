package org.renvivel.gasgano.keyword;

/**
 *  The > keyword expression.  The data types to compare must implement 
 *  the comparable interface.
 */
public class GTKeywordExpr extends BinaryKeywordExpr    {

    /** version for serialization */
    static final long serialVersionUID = 590429694886685600L;
    
    /** The string representation of this operator. */
    public static final String opString=">";

    public GTKeywordExpr(Object l, Object r) {
	super(l,r);
    }

    /**
     * Plain float comparison. If either side is NaN, the result is false.
     */
    public boolean eval(float l, float r) {
	return (l>r);
    }

    /**
     * Compares lexicographically by UTF-16 code units, so "9" > "10" is true. l must not be null.
     */
    public boolean eval(String l, String r) {
	return l.compareTo(r)>0;
    }

    /** 
     * A method to get the string representation of this operator.
     * @return the operator.
     */
    public String getOpString() {
	return opString;
    }

    /**
     * A method to return a copy of this Bool KeywordExpression.
     * @return a copy of this Bool expression.
     */
    public DefaultBoolKeywordExpr copy() {
	// Builds a new > expression from the current left and right values.
	DefaultBoolKeywordExpr rc;
	rc=new GTKeywordExpr(getLeftValue(),getRightValue());
	return rc;
    }

}
