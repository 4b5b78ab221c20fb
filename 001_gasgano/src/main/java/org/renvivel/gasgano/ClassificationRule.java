/*
 * A value object binding an instrument and a classification name to a keyword expression, and
 * testing keyword sets against it. The instrument is checked first against the INSTRUME keyword,
 * then the expression is evaluated.
 */
package org.renvivel.gasgano;

import java.io.Serializable;

// A ClassificationRule-object relates a classification and an instrument
// to an expression which determines whether a file should belong
// to such a class.

public class ClassificationRule implements Serializable
{
  static final long serialVersionUID = 5342691773597797000L;
  private String classification ;
  private String instrument ;
  private KeywordExpression rule ;

  public ClassificationRule () {
  }

  public void setClassification (String c) {
    classification = c ;
  }

  public String getClassification () {
    return classification ;
  }

  public void setInstrument (String i) {
    instrument = i ;
  }

  public String getInstrument () {
    return instrument ;
  }

  public void setRule (KeywordExpression x) {
    rule = x ;
  }

  public KeywordExpression getRule () {
    return rule ;
  }
    
  public boolean match (FitsFile f) {
    return (match ((KeywordSet) f)) ;

  }

  /**
   * A null set never matches. The instrument rejects a set only when both the rule's instrument
   * and the set's INSTRUME keyword exist and differ ignoring case, so a set without INSTRUME can
   * still match. A null expression accepts whatever passed the instrument test, and an evaluation
   * exception is printed and counts as no match.
   */
  public boolean match (KeywordSet f) {
    boolean thisMatches = true ;
    if (f != null) {
      Keyword instKey = null ;
      if (instrument != null) {
	instKey = f.getKeyword ("INSTRUME") ;
	if ((instKey != null) && (! instKey.getValue().equalsIgnoreCase (instrument))) {
	  thisMatches = false ;
	}
      }
    } else {
      thisMatches = false ;
    }
    if (thisMatches && (rule != null)) {
      try {
	thisMatches = rule.evaluate (f) ;
      } catch (ExpressionEvaluationException e) {
	System.out.println (e.toString()) ;
	thisMatches = false ;
      }
    }
    return (thisMatches) ;
  }
  
  /**
   * This overloads rather than overrides Object.equals, so collections don't use it; expressions
   * are compared by their string form, together with instrument and classification.
   */
  boolean equals (ClassificationRule rule) {
    if ((getRule().toString().equals (rule.getRule().toString())) &&
	(getInstrument().equals (rule.getInstrument())) &&
	(getClassification().equals (rule.getClassification()))) {
      return (true) ;
    } else {
      return (false) ;
    }
  }

}
