package org.renvivel.gasgano.keyword;

import java.util.Enumeration;

/** This class represents an AND operator in a Gasgano expression */
public class AndKeywordExpr extends DefaultBoolKeywordExpr {
   /** Serial version uid */
   static final long serialVersionUID = -6460222304348137131L;

   /** Static final instance of operator string */
   public static final String opString = "AND";  

   /** 
    * Evaluate expression 
    * @return true if all arguments are true, false otherwise. 
    */
   public boolean evaluate(KeywordSet s) throws ExpressionEvaluationException {
      boolean rc = true;
      if (this.getChildCount() < 2) {
         throw new ExpressionEvaluationException
            ("AND expression requires at least two arguments");
      }
      Enumeration e = children();
      while (e.hasMoreElements()) {
         BoolKeywordExpr expr = (BoolKeywordExpr) e.nextElement();
         rc = expr.evaluate(s);
         if (!rc) {
            break;
         }
      }
      return rc;
   }

   /** Get operator string */
   public String getOpString() {
      return AndKeywordExpr.opString;
   }

   public DefaultBoolKeywordExpr copy() {
      DefaultBoolKeywordExpr rc = new AndKeywordExpr();
      Enumeration e = children();
      while (e.hasMoreElements()) {
         DefaultBoolKeywordExpr expr = (DefaultBoolKeywordExpr) e.nextElement();
         rc.add(((DefaultBoolKeywordExpr) expr).copy());
      }
      return rc;
   }
}
