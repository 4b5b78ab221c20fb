package org.renvivel.gasgano.keyword;

import java.io.Serializable;
import java.util.Enumeration;

/** The Keyword Expression class takes a parsed abstract expression and gives it
 *  a structure, which can then be navigated or the expression can be queried directly.
 */
public class KeywordExpression implements Serializable {
    /**
     * Caches the text from toString. It is reset only by setExpressionTree, so later edits inside
     * the tree are not reflected.
     */
    private String asString = null;
    private DefaultBoolKeywordExpr expressionTree = null;
    static final long serialVersionUID = 7804384734795496229L;

    public KeywordExpression() {
    }

    public KeywordExpression(DefaultBoolKeywordExpr exp) {
        setExpressionTree(exp);
    }
    
    /** Set the expression tree.  The expression tree contains the resolved
     *  parse tree of the keyword expression.
     *  @param n the expression tree.
     */
    public void setExpressionTree(DefaultBoolKeywordExpr n) {
        expressionTree = n;
        asString = null;
    }
    
    /** Create a copy and return it.  The copy is a deep copy.  */
    public KeywordExpression copy() {
        // Throws NullPointerException when no tree has been set.
        return new KeywordExpression(getExpressionTree().copy());
    }
    
    /** Gets the expression tree for this expression.  */
    public DefaultBoolKeywordExpr getExpressionTree() {
        return expressionTree;
    }
    
    /**
     * Every node is wrapped in parentheses and its children are joined by the node's operator, so
     * an OR of leaves A and B prints as "((A) OR (B))".
     */
    private void resolveExpressionToString(StringBuffer s, DefaultBoolKeywordExpr n) {
        s.append("(");

        if (n.getChildCount() > 0) {
            Enumeration e = n.children();
            boolean firstPrinted = false;
            while (e.hasMoreElements()) {
                DefaultBoolKeywordExpr expr = (DefaultBoolKeywordExpr) e.nextElement();
                if (firstPrinted) {
                    s.append(" " + n.getOpString() + " ");
                }else
                    firstPrinted = true;
                resolveExpressionToString(s, expr);
            }
        } else{
            s.append(n.toString());
        }
        s.append(")");
    }
    
     /** A method to get a string based representation of this object.
     */
    public String toString() {
        if (asString == null) {
            StringBuffer s = new StringBuffer();
            // With no tree the empty string is cached and returned.
            if (expressionTree != null)
                resolveExpressionToString(s, expressionTree);
            
            asString = s.toString();
        }
        return asString;
    }
    
    
    /** Evaluate the expression with respect to a KeywordSet.  Returns true
     *  of false.
     *  @param kws The keyword set to use for evaluation.
     *  @return true if the expression is true for the keyword set.
     *  @exception ExpressionEvaluationException is thrown when there is a problem
     *  evaluating the expression, such as a unknown keyword, or a missing operator value pair.
     */
    public boolean evaluate(KeywordSet kws) throws ExpressionEvaluationException {
        // Throws NullPointerException when no tree has been set.
        return expressionTree.evaluate(kws);
    }
    
    /** Takes a string and returns a keyword expression value object.  This method is used
     *  by the parser to create an object tree representing the expression (expression tree).
     *  @param arg The string floats and keyword names are parsed from.
     *  @return the value to be used in an expression. It is either a string, float or keyword object.
     */
    public static Object stringToValue(String arg) {
        // Text starting with a double quote gives the text up to the last double quote, so
        // "\"ABC\"" gives ABC. A lone opening quote gives null. Otherwise the text is tried as a
        // Float, and anything unparsable becomes a Keyword reference with a null value.
        Object rc = null;
        
        if (arg.startsWith("\""))
        { // this is a string start and end with "
            try {
                rc = new String(arg.substring(1, arg.lastIndexOf("\"")));
            }
            catch (StringIndexOutOfBoundsException e) {
                rc = null;
            }
        }
        else
        {
            // assume number then
            try {
                rc = Float.valueOf(arg);
            }
            catch (NumberFormatException e) {
                rc = new Keyword(arg, null);
            }
        }
        return rc;
    }
    
    /** Get the string presentation of an expression value, this is either
     *  a float or a name if the value is a keyword.
     *  @param arg the value to create a string from.  This is usually a float,
     *  keyword or string.
     *  @return The string representation of the value
     */
    public static String valueToString(Object arg) {
        // Strings get their double quotes back and keywords print their dot name. A null argument
        // throws NullPointerException.
        String rc = null;
        if (arg instanceof String) {
            rc = new String("\"" + (String)arg + "\"");
        } else if (arg instanceof Keyword) {
            Keyword k = (Keyword) arg;
            rc = k.getName();
        } else {
            rc = arg.toString();
        }
        
        return rc;
    }
    
}
