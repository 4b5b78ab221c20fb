/*
 * Runs one manual check of the keyword expression classes, chosen by the first command-line
 * argument, and prints the results for a person to read; nothing is asserted. main dispatches on
 * the argument to a fresh ExpressionTest instance. Each test method builds fixed Keyword, String
 * and Float operands and wraps them in one expression type, using several pairings and both
 * operand orders. It then prints each expression's text, followed by the value of evaluate(null)
 * or the text of the ExpressionEvaluationException thrown. The and and or tests place an equality
 * and a less-than expression inside a container expression. The tests share no state, so any one
 * can run alone.
 */
package org.renvivel.gasgano;

public class ExpressionTest 
{
    /** Run the expression test selected on the command line */
    public static void main( String args[] )
    {
        // With no argument or "-v", usage is printed and the program exits with status 1; the
        // length check comes first, so args[0] is read only when it exists.
        if ( ( args.length < 1 ) || args[0].equals( "-v" ) )
        {
            System.out.println( "Keyword Expression Test." );
            // The usage text is spread over three calls, and print is used here so the next call
            // continues on the same line.
            System.out.print( "usage: [-v]|[equalTest]|[lessThanTest]" );
            System.out.println( "|[andTest]|[orTest]|[likeTest]" );
            System.out.println( "|[notlikeTest]" );
            System.exit( 1 );
        }
        else
        {
            // Names are matched exactly and case-sensitively; an unknown name runs no test, and
            // main returns normally.
            if ( args[0].equals( "equalTest" ) )
            {
                new ExpressionTest().equalTest( );
            }
            else
            if ( args[0].equals( "lessThanTest" ) )
            {
                new ExpressionTest().lessThanTest( );
            }
            else
            if ( args[0].equals( "likeTest" ) )
            {
                new ExpressionTest().likeTest( );
            }
            else
            if ( args[0].equals( "notlikeTest" ) )
            {
                new ExpressionTest().notlikeTest( );
            }
            else
            if ( args[0].equals( "andTest" ) )
            {
                new ExpressionTest().andTest( );
            }
            else
            if ( args[0].equals( "orTest" ) )
            {
                new ExpressionTest().orTest( );
            }
        }
    }

    /** Test the EqKeywordExpr. */
    public void equalTest( )
    {
        // Each Keyword is built from a name and a text. index1 carries "flat_01" and index2
        // carries "23.41", which match str2 and str3, while str1 matches neither.
        Keyword 		index1 = new Keyword( "ORIGFILE", "flat_01" );
        Keyword 		index2 = new Keyword( "ANUMBER", "23.41" );
        String  		str1 = "fred";
        String  		str2 = "flat_01";
        String  		str3 = "23.41";
        Float   		num1 = null;
        EqKeywordExpr   expr;
        
        try
        {
            // Parses a fixed literal; the catch only ends the test early if parsing fails. The
            // Float holds the nearest float to 23.41, about 23.4099998, which still prints as
            // "23.41".
            num1 = new Float( "23.41" );
        }
        catch ( NumberFormatException e )
        {
            System.out.println( "Test failed: " +  e.toString() );
            return;
        }
        
        // Cases come in pairs with the operands swapped, so any difference between left and right
        // handling shows as differing output.
        expr = new EqKeywordExpr( index1, str1 );
        System.out.print( expr.toString() + ": " );
        try
        {
            // Each case passes null to evaluate; a thrown ExpressionEvaluationException is printed
            // in place of the result, and the next case still runs.
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new EqKeywordExpr( index1, str2 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new EqKeywordExpr( str1, index1 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new EqKeywordExpr( str2, index1 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // A Float against the keyword whose text is "23.41", mixing a number with a keyword, in
        // both orders.
        expr = new EqKeywordExpr( num1, index2 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new EqKeywordExpr( index2, num1 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // A Float against a plain String with the same text, with no keyword involved.
        expr = new EqKeywordExpr( str3, num1 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new EqKeywordExpr( num1, str3 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // A keyword against a plain String holding identical text, in both orders.
        expr = new EqKeywordExpr( index2, str3 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new EqKeywordExpr( str3, index2 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // index2's numeric text against "fred", which cannot be parsed as a number.
        expr = new EqKeywordExpr( index2, str1 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new EqKeywordExpr( str1, index2 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // A Float against a keyword whose text, "flat_01", is not numeric; only this order is
        // tried.
        expr = new EqKeywordExpr( num1, index1 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // Two keywords compared with each other, in both orders.
        expr = new EqKeywordExpr( index2, index1 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new EqKeywordExpr( index1, index2 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
    }

    /** Test the NotLikeKeywordExpr */
    public void notlikeTest()
    {
        // Uses the same operands and patterns as likeTest, so the two outputs can be compared case
        // by case.
        Keyword	            index1 = new Keyword( "ORIGFILE", "flat_01" );
        Keyword             index2 = new Keyword( "ANUMBER", "23.41" );
        String              str1 = "flat_01";
        NotLikeKeywordExpr  expr;
        Float               num1 = null;

        try
        {
            // 23.40 differs from index2's "23.41"; this Float prints as "23.4" because
            // Float.toString drops the trailing zero.
            num1 = new Float( "23.40" );
        }
        catch ( NumberFormatException e )
        {
            System.out.println( "Test failed: " +  e.toString() );
            return;
        }
        
        // A plain String subject, "flat_01", with the asterisk before, after and on both sides of
        // "flat"; as text, "flat_01" begins with "flat" but does not end with it.
        expr = new NotLikeKeywordExpr( str1, new String( "*flat" ) );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new NotLikeKeywordExpr( str1, new String( "flat*" ) );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new NotLikeKeywordExpr( str1, new String( "*flat*" ) );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // A keyword subject with a lone "*", followed by the empty pattern.
        expr = new NotLikeKeywordExpr( index1, new String( "*" ) );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new NotLikeKeywordExpr( index1, new String( "" ) );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // A Float subject, so the pattern is applied to an operand that is not a String.
        expr = new NotLikeKeywordExpr( num1, new String( "*" ) );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new NotLikeKeywordExpr( index2, new String( "*flat*" ) );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // index2's text "23.41" contains "23" followed later by "4", whereas the earlier "*flat*"
        // uses letters it lacks.
        expr = new NotLikeKeywordExpr( index2, new String( "*23*4*" ) );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
    }
    
    /** Test the LikeKeywordExpr */
    public void likeTest()
    {
        // Mirrors notlikeTest with LikeKeywordExpr, using the same operands line for line.
        Keyword	            index1 = new Keyword( "ORIGFILE", "flat_01" );
        Keyword             index2 = new Keyword( "ANUMBER", "23.41" );
        String              str1 = "flat_01";
        LikeKeywordExpr     expr;
        Float               num1 = null;

        try
        {
            num1 = new Float( "23.40" );
        }
        catch ( NumberFormatException e )
        {
            System.out.println( "Test failed: " +  e.toString() );
            return;
        }
        
        // new String makes a distinct copy of each literal pattern before it is passed in.
        expr = new LikeKeywordExpr( str1, new String( "*flat" ) );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new LikeKeywordExpr( str1, new String( "flat*" ) );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new LikeKeywordExpr( str1, new String( "*flat*" ) );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // A lone asterisk, then an empty pattern, both against index1.
        expr = new LikeKeywordExpr( index1, new String( "*" ) );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new LikeKeywordExpr( index1, new String( "" ) );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // The Float 23.40 as subject, with the lone asterisk.
        expr = new LikeKeywordExpr( num1, new String( "*" ) );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // index2's text "23.41" against a pattern naming letters absent from it.
        expr = new LikeKeywordExpr( index2, new String( "*flat*" ) );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // The literal pieces "23" and "4" occur in that order within "23.41".
        expr = new LikeKeywordExpr( index2, new String( "*23*4*" ) );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
    }
        
    /** Test the LTKeywordExpr */
    public void lessThanTest()
    {
        // The operands mirror equalTest, except that num1 and str3 come from "23.40", slightly
        // below index2's "23.41", so the numeric cases straddle a real difference.
        Keyword 		index1 = new Keyword( "ORIGFILE", "flat_01" );
        Keyword 		index2 = new Keyword( "ANUMBER", "23.41" );
        String  		str1 = "fred";
        String  		str2 = "flat_01";
        String  		str3 = "23.40";
        Float   		num1 = null;
        LTKeywordExpr   expr;

        try
        {
            num1 = new Float( "23.40" );
        }
        catch ( NumberFormatException e )
        {
            System.out.println( "Test failed: " +  e.toString() );
            return;
        }


        // A keyword against text. Compared as text, "flat_01" sorts before "fred" because 'l'
        // precedes 'r', so the two orders test both sides.
        expr = new LTKeywordExpr( index1, str1 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new LTKeywordExpr( index1, str2 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new LTKeywordExpr( str1, index1 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new LTKeywordExpr( str2, index1 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // The Float 23.40 against the keyword text "23.41", in both orders.
        expr = new LTKeywordExpr( num1, index2 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new LTKeywordExpr( index2, num1 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // str3 and num1 come from the same literal, "23.40", so these two cases compare equal
        // amounts across String and Float; num1 prints as "23.4".
        expr = new LTKeywordExpr( str3, num1 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new LTKeywordExpr( num1, str3 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // The keyword text "23.41" against the string "23.40", in both orders.
        expr = new LTKeywordExpr( index2, str3 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new LTKeywordExpr( str3, index2 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // Numeric keyword text against the non-numeric "fred".
        expr = new LTKeywordExpr( index2, str1 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new LTKeywordExpr( str1, index2 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // A Float against non-numeric keyword text, in one order only.
        expr = new LTKeywordExpr( num1, index1 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // A keyword against a keyword, one with numeric text and one without.
        expr = new LTKeywordExpr( index2, index1 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        expr = new LTKeywordExpr( index1, index2 );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( expr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
    }

    /** Test the AndKeywordExpr */
    public void andTest()
    {
        Keyword       index1 = new Keyword( "ORIGFILE", "flat_01" );
        Keyword       index2 = new Keyword( "ANUMBER", "23.41" );
        String        str1 = "flat_01";
        AndKeywordExpr andKeyExpr;
        Float         num1 = null;

        try
        {
            num1 = new Float( "23.40" );
        }
        catch ( NumberFormatException e )
        {
            System.out.println( "Test failed: " +  e.toString() );
            return;
        }

        // First conjunction: index1 equal to "flat_01", plus num1 (23.40) less than index2
        // ("23.41").
        andKeyExpr = new AndKeywordExpr();
        andKeyExpr.add( new EqKeywordExpr( index1, str1 ) );
        andKeyExpr.add( new LTKeywordExpr( num1, index2 ) );
        // The KeywordExpression wrapper is built only to print the expression text; evaluation is
        // called on andKeyExpr directly.
        KeywordExpression  expr = new KeywordExpression( andKeyExpr );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( andKeyExpr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // The second conjunction keeps the equality but swaps the less-than operands, so only that
        // child differs between the two printed results.
        andKeyExpr = new AndKeywordExpr();
        andKeyExpr.add( new EqKeywordExpr( index1, str1 ) );
        andKeyExpr.add( new LTKeywordExpr( index2, num1 ) );
        expr = new KeywordExpression( andKeyExpr );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( andKeyExpr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
    }

    /** Test the OrKeywordExpr */
    public void orTest()
    {
        Keyword       index1 = new Keyword( "ORIGFILE", "flat_01" );
        Keyword       index2 = new Keyword( "ANUMBER", "23.41" );
        String        str1 = "flat_01";
        OrKeywordExpr orKeyExpr;
        Float         num1 = null;

        try
        {
            num1 = new Float( "23.40" );
        }
        catch ( NumberFormatException e )
        {
            System.out.println( "Test failed: " +  e.toString() );
            return;
        }

        // The same two children as andTest's first case, joined with OrKeywordExpr, so the and and
        // or outputs can be set side by side.
        orKeyExpr = new OrKeywordExpr();
        orKeyExpr.add( new EqKeywordExpr( index1, str1 ) );
        orKeyExpr.add( new LTKeywordExpr( num1, index2 ) );
        // The wrapper is used only for its text; evaluate is called on orKeyExpr.
        KeywordExpression  expr = new KeywordExpression( orKeyExpr );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( orKeyExpr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
        // The second disjunction swaps the less-than operands, while the equality child stays the
        // same.
        orKeyExpr = new OrKeywordExpr();
        orKeyExpr.add( new EqKeywordExpr( index1, str1 ) );
        orKeyExpr.add( new LTKeywordExpr( index2, num1 ) );
        expr = new KeywordExpression( orKeyExpr );
        System.out.print( expr.toString() + ": " );
        try
        {
            System.out.println( orKeyExpr.evaluate( null ) );
        }
        catch ( ExpressionEvaluationException e )
        {
            System.out.println( e.toString() );
        }
        
    }

}
