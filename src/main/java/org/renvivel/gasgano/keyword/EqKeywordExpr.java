package org.renvivel.gasgano.keyword;

/** 
 * This class represents an EQUAL operator in a Gasgano expression 
 */
public class EqKeywordExpr extends BinaryKeywordExpr {
   /** Serial version uid */
   static final long serialVersionUID = -1502518046163546511L;

   /** Static final instance of operator string */
   public static final String opString = "=";

   /**
    *  Constructor
    *  @param l left hand value
    *  @param r right hand value
    */
   public EqKeywordExpr(Object l,Object r){
      super(l,r);
   }

   /** 
    * Evaluate expression 
    */
   public boolean eval(float l, float r) {
      return l == r;
   }
   
   public boolean eval(String l, String r) {
       return l.equals(r);
   }


   /** Get operator string */
   public String getOpString() {
      return EqKeywordExpr.opString;
   }

   public DefaultBoolKeywordExpr copy() {
      DefaultBoolKeywordExpr rc = 
                      new EqKeywordExpr(getLeftValue(),getRightValue());
      return rc;
   }
}
