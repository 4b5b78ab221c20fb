/*
 * Abstract base for boolean keyword expressions that are also mutable tree nodes, so expressions
 * can be nested as trees.
 */
package org.renvivel.gasgano;

import java.io.Serializable;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Base class to make it easier to implement BoolKeywordExprs.
 */

public abstract class DefaultBoolKeywordExpr extends DefaultMutableTreeNode 
  implements BoolKeywordExpr, Serializable {

 
  public abstract boolean evaluate(KeywordSet anArgument) 
    throws ExpressionEvaluationException;

  /**
   * A node displays as its operator string alone, not its operands.
   */
  public String toString() {
    return getOpString();
  }

  public abstract String getOpString();

}
