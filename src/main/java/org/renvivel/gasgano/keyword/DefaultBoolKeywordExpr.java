package org.renvivel.gasgano.keyword;

import java.io.Serializable;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class represents a boolean Gasgano keyword expression.
 */
public abstract class DefaultBoolKeywordExpr 
                                    extends DefaultMutableTreeNode 
                                    implements BoolKeywordExpr,Serializable {
   /** Serial version uid */
   static final long serialVersionUID = 8637099090928103415L;

   /**
    * This method evaluates an expression and returns the result. A keyword set
    * can also be set to retrieve known keywords from the set (if they exist)
    * @param f the known keyword set
    * @return boolean the result of the expression
    * @throws ExpressionEvaluationException thrown in case of any error
    */
   public abstract boolean evaluate(KeywordSet f) throws ExpressionEvaluationException;

   /** 
    * This method defines how a string representation of the expression should
    * look like 
    * @return a string representation of the expression 
    */
   public String toString() {
      return getOpString();
   }

   /** Get operator string */
   public abstract String getOpString();
   
   public abstract DefaultBoolKeywordExpr copy();
}
