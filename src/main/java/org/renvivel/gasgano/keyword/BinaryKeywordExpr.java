package org.renvivel.gasgano.keyword;

/**
 * This is the base class of all binary expressions. It defines
 * the basic structure
 */
public abstract class BinaryKeywordExpr extends DefaultBoolKeywordExpr {
   /** Serial version uid */
   static final long serialVersionUID = 4273027700686012321L;

   /** The left hand side of the expression */
   private Object lhs = null;

   /** The right hand side of the expression */
   private Object rhs = null;
   
   private boolean neverEvalAsFloatExpr  = false;
   private boolean neverEvalAsStringExpr = false;

   /**
    *  Constructor
    *  @param l the left hand value
    *  @param r the right hand value
    */
   public BinaryKeywordExpr(Object l,Object r){
      this.lhs=l;
      this.rhs=r;
         setAllowsChildren(false);
      
   }
   
   public boolean isStringCompatible(Object arg) {
       boolean rc = false;
       if (arg instanceof String) {
           this.neverEvalAsFloatExpr = true;
           rc = true;
       }
       else if (arg instanceof Keyword) {
           rc = true;
       }
       return rc;
   }
   
   public boolean isFloatCompatible(Object arg) {
       boolean rc = false;
       if (arg instanceof Float) {
           this.neverEvalAsStringExpr = true;
           rc = true;
       }
       else if (arg instanceof Keyword) {
           Keyword k = (Keyword) arg;
           try {
               k.getNumericValue();
               rc = true;
           }
           catch (NumberFormatException e) {
               rc = false;
           }
       }
       return rc;
   }
   
   public Float getFloat(Object arg) throws ExpressionEvaluationException {
       Float rc = null;
       if (arg instanceof Float) {
           rc = (Float) arg;
       }
       else if (arg instanceof Keyword) {
           Keyword k = (Keyword) arg;
           try {
               rc = k.getNumericValue();
           }
           catch (NumberFormatException e) {
               throw new ExpressionEvaluationException(e.getMessage());
           }
       }
       else {
           throw new ExpressionEvaluationException
               ("argument is not a Float: " + arg.toString());
       }
       return rc;
   }
   
   public static String getString(Object arg) throws ExpressionEvaluationException {
       String rc = null;
       if (arg instanceof String) {
           rc = (String) arg;
           // make sure we search for upper case only
           rc = rc.toUpperCase();
       }
       else if (arg instanceof Keyword) {
           Keyword k  = (Keyword) arg; 
           rc = k.getValue();
       }
       else {
           throw new ExpressionEvaluationException
               ("argument is not a String: " + arg.toString());
       }
       return rc;
   }

   public void resolveKeyword(Object arg,KeywordSet s) {
       if (arg instanceof Keyword && s != null) {
           Keyword k = (Keyword) arg;
           Keyword val = s.getKeyword(k.getName());
           if (val == null) {
               k.setValue("");
           }
           else {
               k.setValue(val.getValue().toUpperCase());
           }
       }
   }

   public abstract boolean eval(float left,float right);
   
   public abstract boolean eval(String left,String right);

   /**
    * Assumes a boolean expression e1 (op) e2
    * If the keyword set contains the keywords relevant to the expression
    * the expression is evaluated with the corresponding values from the keyword
    * set. Otherwise it gets evaluated with the constants.
    * @return true if the expression evaluates true, otherwise false
    * @throws ExpressionEvaluationException if the arguments are not compatible
    */
   public boolean evaluate(KeywordSet s) throws ExpressionEvaluationException {
      boolean rc = false;
      resolveKeyword(lhs,s);
      resolveKeyword(rhs,s);
      
      if (!this.neverEvalAsFloatExpr && isFloatCompatible(lhs) && isFloatCompatible(rhs)) {
          rc = eval(getFloat(lhs).floatValue(),getFloat(rhs).floatValue());
      }
      else if (!this.neverEvalAsStringExpr && isStringCompatible(lhs) && isStringCompatible(rhs)) {
          rc = eval(getString(lhs),getString(rhs));
      }
      else {
          StringBuffer tmpString = new StringBuffer("Expression arguments are not compatible");
          if(lhs instanceof Keyword && "".equals(((Keyword)lhs).getValue())){
              tmpString = new StringBuffer("Keyword " +((Keyword)lhs).getName()+" not included");
              return false;
          } else if(lhs instanceof Keyword){
          Keyword tmpKey = (Keyword)lhs;
          tmpString.append(tmpKey.getName()+" ("+tmpKey.getValue()+")");
          } else {
              tmpString.append(lhs);
          }
          if (rhs instanceof Keyword){ 
              Keyword tmpKey = (Keyword)rhs;
              tmpString.append(" "+tmpKey.getName()+" ("+tmpKey.getValue()+")");

          } else {
              tmpString.append(rhs); 
          }
          throw new ExpressionEvaluationException(tmpString.toString());
      }
      return rc;
   }

   /** Must be implemented in order to get a string containing
    * the expression operator */
   public abstract String getOpString();

   /** 
    * Get a string representation of the expression
    */
   public String toString() {
      String rc = 
            new String(KeywordExpression.valueToString(lhs)
                                            + " "+ getOpString() +" " +
                          KeywordExpression.valueToString(rhs));
      return rc;
   }

   /**
    * Returns the left argument 
    * @return the result
    */
   public Object getLeftValue() {
      return lhs;
   }

   /**
    * Returns the right argument 
    * @return the result
    */
   public Object getRightValue() {
      return rhs;
   }
}
