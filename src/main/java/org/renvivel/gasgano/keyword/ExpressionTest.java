/*
 * Runs a command-line check of the keyword expression classes, printing each expression followed
 * by its result or by the text of the exception it raised. main reads only the first argument and
 * dispatches to one test method on a fresh instance, and no state is kept between calls. Each test
 * builds its operands (Keyword objects, Strings and a Float) locally and then repeats the same
 * steps for each operand pairing: construct the expression, print its toString, call
 * evaluate(null), and print the result or catch ExpressionEvaluationException. The and/or tests
 * first combine an equality and a less-than expression with add before evaluating the combination.
 */
package org.renvivel.gasgano.keyword;

/**
 * A test class for the Keyword expressions. <P>
 */
public class ExpressionTest {

    /**
     * Dispatches on args[0] only; any further arguments are ignored, and an argument matching none
     * of the names falls through every branch, so the program ends without printing anything.
     */
    public static void main(String[] args) {
        // The length check comes first so that the short-circuit OR never reads args[0] from an
        // empty array; with no argument or with "-v" the usage text is printed instead of any
        // test.
        if ((args.length < 1) || (args[0].equals("-v"))) {
            System.out.println("Keyword Expression Test.");
            System.out.print("usage: [-v]|[equalTest]|[lessThanTest]");
            System.out.println("|[andTest]|[orTest]|[likeTest]");
            System.out.println("|[notlikeTest]");
            // Exits with status 1 after printing usage, so asking for help with -v also counts as
            // a non-zero exit.
            System.exit(1);
        }
        else if (args[0].equals("equalTest")) {
            // A new instance per branch is enough because the test methods read and write no
            // fields; each builds everything it needs.
            ExpressionTest e = new ExpressionTest();
            e.equalTest();
        }
        else if (args[0].equals("lessThanTest")) {
            ExpressionTest e = new ExpressionTest();
            e.lessThanTest();
        }
        else if (args[0].equals("likeTest")) {
            ExpressionTest e = new ExpressionTest();
            e.likeTest();
        }
        else if (args[0].equals("notlikeTest")) {
            ExpressionTest e = new ExpressionTest();
            e.notlikeTest();
        }
        else if (args[0].equals("andTest")) {
            ExpressionTest e = new ExpressionTest();
            e.andTest();
        }
                else if (args[0].equals("orTest")) {
            ExpressionTest e = new ExpressionTest();
            e.orTest();
        }
    }

    /**
     * Checks equality across every mix of operand types, each pairing in both orders, so that
     * argument order can be compared in the printed output. The Keyword "ANUMBER" holds "23.41",
     * the same text that floatString and floatVal are built from, while "fred" matches neither
     * keyword value.
     */
    public void equalTest() {
        // The first argument is the text "ORIGFILE" and the second is "flat_01", which is also the
        // content of the flat_01 String, so one equality pair has matching text and the "fred"
        // pair does not.
        Keyword   origfile       = new   Keyword("ORIGFILE", "flat_01");
        Keyword   floatKeyword   = new   Keyword("ANUMBER", "23.41");
        // new String gives each operand its own object, separate from the interned literal with
        // the same text.
        String    fred           = new   String("fred");
        String    flat_01        = new   String("flat_01");
        String    floatString    = new   String("23.41");
        // Starts as null so that it is definitely assigned before the try block, which is what
        // lets the catch return early and the later code still compile.
        Float     floatVal       = null;
        // Parsing "23.41" yields the nearest float, not exactly 23.41; if parsing ever threw, the
        // message is printed and the method returns before any expression is built.
        try {
            floatVal           = new   Float("23.41");
        } catch (NumberFormatException e) {
            System.out.println("Test failed: " + e.toString());
            return;
        }
        // Reassigned for each case; every case wraps its own evaluate call in a try so that an
        // exception from one pairing is printed and the remaining pairings still run.
        EqKeywordExpr eq;

        // A Keyword against a String whose text differs ("flat_01" against "fred"); the next case
        // uses the same Keyword with matching text.
        eq = new EqKeywordExpr(origfile,fred);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new EqKeywordExpr(origfile,flat_01);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new EqKeywordExpr(fred,origfile);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new EqKeywordExpr(flat_01,origfile);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        // From here on a Float operand is involved: Float against Keyword, then against String,
        // each in both orders, all sharing the text 23.41.
        eq = new EqKeywordExpr(floatVal,floatKeyword);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new EqKeywordExpr(floatKeyword,floatVal);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        // Pairs the String "23.41" with the Float parsed from the same text, with neither side a
        // Keyword.
        eq = new EqKeywordExpr(floatString,floatVal);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new EqKeywordExpr(floatVal,floatString);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new EqKeywordExpr(floatKeyword,floatString);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new EqKeywordExpr(floatString,floatKeyword);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new EqKeywordExpr(floatKeyword,fred);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new EqKeywordExpr(fred,floatKeyword);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        // Pairs a number with the keyword whose text "flat_01" does not parse as a number, in the
        // same way that the "fred" cases above pair the number keyword with non-numeric text.
        eq = new EqKeywordExpr(floatVal, origfile);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new EqKeywordExpr(floatKeyword,origfile);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }
        // The reverse of the previous case, so both orders of a Keyword-to-Keyword comparison are
        // printed.
        eq = new EqKeywordExpr(origfile,floatKeyword);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }
   }

    /**
     * Runs the same operand and pattern pairs as likeTest, in the same order, so the two printouts
     * can be read side by side. In this method floatVal is 23.40 while the ANUMBER keyword holds
     * "23.41".
     */
    public void notlikeTest() {
        Keyword   origfile       = new   Keyword("ORIGFILE", "flat_01");
        Keyword   floatKeyword   = new   Keyword("ANUMBER", "23.41");
        String    flat_01        = new   String("flat_01");
        // "23.40" differs from the keyword's "23.41" by one hundredth, so the numeric operands
        // here do not match the keyword value.
        String    floatString    = new   String("23.40");
        Float     floatVal       = null;
        try {
            floatVal           = new   Float("23.40");
        } catch (NumberFormatException e) {
            System.out.println("Test failed: " + e.toString());
            return;
        }
        // Every right-hand operand below is a freshly built String used as the pattern, with *
        // placed at the start, at the end, at both ends, alone, or left out entirely.
        NotLikeKeywordExpr eq;

        // "flat_01" begins with "flat" but does not end with it, so "*flat", "flat*" and "*flat*"
        // each place the same text at a different position.
        eq = new NotLikeKeywordExpr(flat_01,new String("*flat"));
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new NotLikeKeywordExpr(flat_01,new String("flat*"));
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new NotLikeKeywordExpr(flat_01,new String("*flat*"));
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        // A lone "*" against the ORIGFILE keyword, followed by an empty pattern against the same
        // keyword.
        eq = new NotLikeKeywordExpr(origfile,new String("*"));
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        // The empty pattern contains no wildcard and no text, so it is a boundary case for
        // whatever pattern handling the expression applies.
        eq = new NotLikeKeywordExpr(origfile,new String(""));
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        // A Float as the left operand with the pattern "*", so a non-string value is put through
        // pattern matching.
        eq = new NotLikeKeywordExpr(floatVal,new String("*"));
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new NotLikeKeywordExpr(floatKeyword,new String("*flat*"));
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        // In "23.41" the text "23" is followed later by "4", the order that "*23*4*" spells out
        // with wildcards between and around the parts.
        eq = new NotLikeKeywordExpr(floatKeyword,new String("*23*4*"));
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }
   }

    /**
     * Runs the positive form of the notlikeTest cases, with the same operands and patterns, so
     * each line here can be set against the matching line there.
     */
    public void likeTest() {
        Keyword   origfile       = new   Keyword("ORIGFILE", "flat_01");
        Keyword   floatKeyword   = new   Keyword("ANUMBER", "23.41");
        String    flat_01        = new   String("flat_01");
        String    floatString    = new   String("23.40");
        Float     floatVal       = null;
        try {
            floatVal           = new   Float("23.40");
        } catch (NumberFormatException e) {
            System.out.println("Test failed: " + e.toString());
            return;
        }
        LikeKeywordExpr eq;

        // "*flat" needs the text to end with "flat" if * is read as a wildcard, and "flat_01" does
        // not; the next two cases move the wildcard to the end and then to both ends.
        eq = new LikeKeywordExpr(flat_01,new String("*flat"));
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new LikeKeywordExpr(flat_01,new String("flat*"));
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new LikeKeywordExpr(flat_01,new String("*flat*"));
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new LikeKeywordExpr(origfile,new String("*"));
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new LikeKeywordExpr(origfile,new String(""));
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        // A Float as the left operand with the pattern "*" is the case where the left side is not
        // a String or Keyword.
        eq = new LikeKeywordExpr(floatVal,new String("*"));
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new LikeKeywordExpr(floatKeyword,new String("*flat*"));
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        // Several wildcards in one pattern, with literal parts "23" and "4" that appear in that
        // order in "23.41".
        eq = new LikeKeywordExpr(floatKeyword,new String("*23*4*"));
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }
   }

    /**
     * Repeats the equalTest pairings with the less-than expression, in the same order, but with
     * floatVal and floatString set to 23.40 instead of 23.41.
     */
    public void lessThanTest() {
        Keyword   origfile       = new   Keyword("ORIGFILE", "flat_01");
        Keyword   floatKeyword   = new   Keyword("ANUMBER", "23.41");
        String    fred           = new   String("fred");
        String    flat_01        = new   String("flat_01");
        // 23.40 is below the keyword's 23.41, so pairs that put the same operands in opposite
        // orders are expected to give different results.
        String    floatString    = new   String("23.40");
        Float     floatVal       = null;
        try {
            floatVal           = new   Float("23.40");
        } catch (NumberFormatException e) {
            System.out.println("Test failed: " + e.toString());
            return;
        }
        // Each case passes the left and right operands in that order, so the pairs that follow in
        // both orders print each direction of the comparison.
        LTKeywordExpr eq;

        eq = new LTKeywordExpr(origfile,fred);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new LTKeywordExpr(origfile,flat_01);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new LTKeywordExpr(fred,origfile);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new LTKeywordExpr(flat_01,origfile);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        // From here on the numeric operands are compared with one another (Float, Keyword text
        // "23.41", String "23.40"), each pairing in both orders.
        eq = new LTKeywordExpr(floatVal,floatKeyword);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new LTKeywordExpr(floatKeyword,floatVal);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new LTKeywordExpr(floatString,floatVal);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new LTKeywordExpr(floatVal,floatString);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new LTKeywordExpr(floatKeyword,floatString);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new LTKeywordExpr(floatString,floatKeyword);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new LTKeywordExpr(floatKeyword,fred);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new LTKeywordExpr(fred,floatKeyword);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        // Compares a number with the ORIGFILE keyword, whose text "flat_01" is not numeric; the
        // last two cases pair the two Keywords in both orders.
        eq = new LTKeywordExpr(floatVal,origfile);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        eq = new LTKeywordExpr(floatKeyword,origfile);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }
        eq = new LTKeywordExpr(origfile,floatKeyword);
        System.out.print(eq.toString()+": ");
        try {
            System.out.println(eq.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }
   }

    /**
     * Builds a conjunction of two sub-expressions twice; only the operand order of the less-than
     * part changes between the runs, so the printed results show how that swap affects the
     * combined value.
     */
    public void andTest() {
        Keyword   origfile       = new   Keyword("ORIGFILE", "flat_01");
        KeywordExpression kwEx   = null;
        String    flat_01        = new   String("flat_01");
        Keyword   floatKeyword   = new   Keyword("ANUMBER", "23.41");
        Float     floatVal       = null;
        try {
            floatVal           = new   Float("23.40");
        } catch (NumberFormatException e) {
            System.out.println("Test failed: " + e.toString());
            return;
        }
        // The conjunction starts empty and receives its parts through add, here an equality test
        // followed by a less-than test.
        AndKeywordExpr expr=new AndKeywordExpr();
        EqKeywordExpr  exp1;
        LTKeywordExpr  exp2;

        // The same Keyword and String pairing as in equalTest, where both hold the text "flat_01".
        exp1 = new EqKeywordExpr(origfile,flat_01);
        expr.add(exp1);
        exp2 = new LTKeywordExpr(floatVal,floatKeyword);
        expr.add(exp2);

        // The wrapper is used only for its toString in the printed label; evaluate is called on
        // expr directly, not on the wrapper.
        kwEx = new KeywordExpression(expr);
        System.out.print(kwEx.toString()+": ");
        try {
            // expr is evaluated with a null argument, just as the single expressions are, and any
            // ExpressionEvaluationException is printed in place of a result.
            System.out.println(expr.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        // A new conjunction is built rather than adding to the old one, so the second run holds
        // exactly two parts again instead of four.
        expr=new AndKeywordExpr();
        exp1 = new EqKeywordExpr(origfile,flat_01);
        expr.add(exp1);
        // The swapped operands put the keyword's 23.41 on the left and 23.40 on the right.
        exp2 = new LTKeywordExpr(floatKeyword,floatVal);
        expr.add(exp2);

        kwEx = new KeywordExpression(expr);
        System.out.print(kwEx.toString()+": ");
        try {
            System.out.println(expr.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }
   }

    /**
     * Mirrors andTest step by step with a disjunction, so any difference between the two printouts
     * for the same parts comes from the combining operator.
     */
    public void orTest() {
        Keyword   origfile       = new   Keyword("ORIGFILE", "flat_01");
        KeywordExpression kwEx   = null;
        String    flat_01        = new   String("flat_01");
        Keyword   floatKeyword   = new   Keyword("ANUMBER", "23.41");
        Float     floatVal       = null;
        try {
            floatVal           = new   Float("23.40");
        } catch (NumberFormatException e) {
            System.out.println("Test failed: " + e.toString());
            return;
        }
        // Starts empty and is filled with add in the same order as the conjunction in andTest.
        OrKeywordExpr expr=new OrKeywordExpr();
        EqKeywordExpr  exp1;
        LTKeywordExpr  exp2;

        exp1 = new EqKeywordExpr(origfile,flat_01);
        expr.add(exp1);
        exp2 = new LTKeywordExpr(floatVal,floatKeyword);
        expr.add(exp2);

        // As in andTest, the wrapper supplies only the printed label and plays no part in
        // evaluation.
        kwEx = new KeywordExpression(expr);
        System.out.print(kwEx.toString()+": ");
        try {
            // The disjunction itself is evaluated, with a null argument, and an
            // ExpressionEvaluationException is printed in place of the result.
            System.out.println(expr.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }

        // A new disjunction replaces the old one so the second case starts from no parts.
        expr=new OrKeywordExpr();
        exp1 = new EqKeywordExpr(origfile,flat_01);
        expr.add(exp1);
        // Puts the keyword (text "23.41") on the left and the Float 23.40 on the right, the
        // reverse of the first case.
        exp2 = new LTKeywordExpr(floatKeyword,floatVal);
        expr.add(exp2);

        kwEx = new KeywordExpression(expr);
        System.out.print(kwEx.toString()+": ");
        try {
            System.out.println(expr.evaluate(null));
        } catch (ExpressionEvaluationException e) {
            System.out.println(e.toString());
        }
   }
}
