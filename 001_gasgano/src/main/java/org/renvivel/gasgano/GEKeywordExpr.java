package org.renvivel.gasgano;

/**
 * A test expression for the source keyword
 * is greater than or equal to the compare value.
 */
public class GEKeywordExpr extends BinaryKeywordExpr {

    /**
     * string representing this operator
     */
    public final static String opString = ">=";
  
    /**
     * create a new expression with two operands
     *
     * @param source the source object
     * @param comp the object to compare with
     */
    public GEKeywordExpr(Object source, Object comp) {
	super(source, comp);
    }

    /**
     * evaluate two floats
     *
     * @param source the source value
     * @param comp the value to compare with
     * @return true if source greater than or equal to comp otherwise false
     */
    public boolean eval(float source, float comp) {
        // Uses plain float comparison, so any NaN operand gives false.
        return source >= comp;
    }
    
    /**
     * evaluate two strings
     *
     * @param source the source value
     * @param comp the value to compare with
     * @return true if source greater than or equal to comp otherwise false
     */
    public boolean eval(String source, String comp) {
        // Lexicographic and case-sensitive by UTF-16 code unit, not numeric: "10" >= "9" is false.
        // A null source throws.
        return source.compareTo(comp) >= 0;
    }
    
    /**
     * get the string representing this operator
     *
     * @return the operator string
     */
    public String getOpString() {
        return opString;
    }
}
