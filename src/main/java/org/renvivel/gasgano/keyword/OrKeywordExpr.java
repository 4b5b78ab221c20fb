/*
 * Evaluates a logical OR over its child expressions, returning true at the first child that
 * evaluates true, and copies itself by copying each child in turn.
 */
package org.renvivel.gasgano.keyword;

import java.util.Enumeration;

/** A class representing a logical Or operator.
 */
public class OrKeywordExpr  extends DefaultBoolKeywordExpr {
    static final long serialVersionUID = -1997406741625441159L;
    public static final String opString = "OR";
    
    public boolean evaluate(KeywordSet s) throws ExpressionEvaluationException {
        boolean rc = true;
        // This check runs before any child, so an OR with one child throws even if that child is
        // true.
        if (getChildCount() < 2 ) {
            throw new ExpressionEvaluationException("OR expression requires at least two arguments");
        }
        
        Enumeration e = children();
        while(e.hasMoreElements()) {
            BoolKeywordExpr expr = (BoolKeywordExpr) e.nextElement();
            rc = expr.evaluate(s);
            // Later children are skipped: for children false, true, C, C is never evaluated and
            // cannot throw.
            if (rc == true)
                break;
        }
        
        return rc;
    }
    
    
    public String getOpString() {
        return opString;
    }
    
    /** Create a copy and return it.  The copy is a deep copy.  */
    public DefaultBoolKeywordExpr copy() {
        DefaultBoolKeywordExpr rc = new OrKeywordExpr();
        Enumeration e = children();
        while(e.hasMoreElements()) {
            DefaultBoolKeywordExpr expr = (DefaultBoolKeywordExpr) e.nextElement();
            rc.add(expr.copy());
        }
        return rc;
    }
}
