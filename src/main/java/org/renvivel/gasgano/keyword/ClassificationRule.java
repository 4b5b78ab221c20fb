package org.renvivel.gasgano.keyword;

import java.io.Serializable;

/**
 * This class stores keyword-based classification rules. It keeps
 * track of the instrument the rule is applied to and what keyword
 * (satisfying the rule) it is associated to.
 */
public class ClassificationRule implements Serializable {
    /** Serial version uid */
    static final long serialVersionUID = 5342691773597797000L;

    /** String representing the classification */
    private String classification = null;

    /** String representing the instrument */
    private String instrument = null;

    /** The rule expression */
    private KeywordExpression rule = null;

    /**
     * Sets the classification relative to this rule
     * @param s the classification keyword relative to this rule
     */
    public void setClassification(String s) {
        classification = s;
    }

    /**
     * Get the classification associated with this rule
     * @return a string containing the classification keyword for
     *         files meeting the rule
     */
    public String getClassification() {
        return classification;
    }

    /**
     * Sets the name of the instrument the file should be from
     * @param s a string containing the name of the instrument
     */
    public void setInstrument(String s) {
        instrument = s;
    }

    /**
     * Gets the name of the instrument the file should be from
     * @return a string containing the name of the instrument
     */
    public String getInstrument() {
        return instrument;
    }

    /**
     * Sets the keyword expression representing the rule
     * @param n a node representing the rule
     */
    public void setRule(KeywordExpression n) {
        rule = n;
    }

    /**
     * Get the rule (as a tree) for this rule
     * @return the root of the rule tree
     */
    public KeywordExpression getRule() {
        return rule;
    }

    /**
     * Checks if on the given keyword set:
     *  1) The instrument matches
     *  2) The rule evaluates true
     * is fulfilled
     * @param f The keyword set for evaluation of the rule expression
     * @return   True if both 1) and 2) are fulfilled, false otherwise.
     */
    public boolean match(KeywordSet f){
    boolean rc = true;
    if (f != null) {
    if (this.instrument != null) {
        Keyword instKw = f.getKeyword("INSTRUME");
        if (instKw != null) {
        String inst = instKw.getValue();
        if (!inst.equalsIgnoreCase(this.instrument)) {
            rc = false;
        }
        }
    }
    }
    else {
    rc = false;
    }
    if (rc && this.rule != null) {
        try {
            rc = rule.evaluate(f);
        }
        catch (ExpressionEvaluationException e) {
	    System.out.println(e.toString()); 
	    rc = false;
        }
    }
    return rc;
    }

    public boolean equals(ClassificationRule cr){
        if(same(this.getRule() == null ? null : this.getRule().toString(),
                cr.getRule() == null ? null : cr.getRule().toString()) 
        && same(this.getInstrument(), cr.getInstrument()) 
        && same(this.getClassification(), cr.getClassification())){
            return true;
        }
        return false;
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
