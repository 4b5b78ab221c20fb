package org.renvivel.gasgano;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;
import gnu.regexp.RESyntax;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
  * Provides a method to assist in grouping files by BaseName
  * (Third Pass, no longer matching Archive File names).
  * <p>
  * No longer tries to match Archive Filenames and moved the 
  * (now obsolete) tries to the <CODE>extractTest</CODE> method. Assumes
  * file names are of the form: baseName[-orig].(ext_tags)
  * Where extension tags can for instance differ between raw and reduced data.
  */
class BaseName {

    /**
     * Perl 5 syntax is what lets the \d classes in the patterns below work.
     */
    static RESyntax theSyntax = new RESyntax(RESyntax.RE_SYNTAX_PERL5);
    static String dateReg  = "\\d{4}-\\d{2}-\\d{2}";
    static String timeReg  = "\\d{2}:\\d{2}:\\d{2}.\\d{3}";
    /**
     * Only extractTest uses this pattern; the basename methods locate the time stamp by hand.
     */
    static String regARCFILE =  new String( "^([A-Z]|[1-2])*\\."+ dateReg+"T"+timeReg);

    /**
     * Length of "SS.mmm" after the last ':' of the time stamp. For "...T12:34:56.789", the ':' at
     * index i gives endIndex i+7, just past the "9".
     */
    private static final int SECONDS_AND_MILLI = 6;


    /**
      * A method to extract a basename from a file name.
      *
      * @param 	name		Name of file to extract basename from
      * @return			basename.
      */

    public static String extractBaseName(String name) {
        String s = name, d = name;
        String BASE; 
        int startIndex=0, endIndex;
        
        // first try to find and archive file name
        // Note, archive filenames can be both short or long names

        startIndex = d.lastIndexOf(File.separatorChar)+1;
        
	// skip a leading "r."
	if (d.startsWith("r.", startIndex)) startIndex+=2;
        
	// With no ':' in the name, endIndex is put past the end, so the substring below throws.
	endIndex = (d.lastIndexOf(':') == -1) ? d.length() + 1 : d.lastIndexOf(':') + SECONDS_AND_MILLI +1;

        // A "_tpl" directly after the milliseconds stays in the basename. The length check keeps
        // substring in range.
        if ( (endIndex + "_tpl".length()) <= d.length() &&
             d.substring(endIndex, endIndex + "_tpl".length()).equals("_tpl")) endIndex += "_tpl".length();

        // Allow failure as the above was not very specific, we may not have a valid Archive Filename
        try {
            // Throws when endIndex lies before startIndex or past the end. The whole name is then
            // used, which sends it to the second pass.
            BASE = d.substring(startIndex, endIndex);
        } catch (StringIndexOutOfBoundsException e) {
            if (Application.suitsDebug(4))
                System.out.println("Parsing file name 1: <" + s + "> " + e.toString());
            BASE = s; 
        }

        // Only a name that fell back to itself gets the underscore/dot rule.
        if (BASE.equals(s)){
            // if no archive filename is detectable, assume the basename is anything up to an underscore or a "."
            if ( ( endIndex=s.lastIndexOf('_') )==-1) endIndex =  s.lastIndexOf('.');
            // With no '_' and no '.', the basename runs to the end of the name.
            if (endIndex ==-1) endIndex = s.length();
            
            try {
                BASE = BASE.substring(startIndex, endIndex);
            } catch (StringIndexOutOfBoundsException e) {
                if (Application.suitsDebug(4))
                    System.out.println("Parsing file name 2: " + e.toString());
                BASE = s; 
            }

        } // End of if (BASE.equals(s))

        // we got a BASE name, return it!
        if (Application.suitsDebug(4))
            System.out.println("BASE:<" + BASE + "> from <" + s + ">");
        return BASE;
    } // extractBaseName


    /**
      * A method to extract (potential) product basename from a file name.
      *
      * @param 	name		Name of file to extract basename from
      * @return			basename.
      */

    public static String extractProductBaseName(String name) {
        String s = name, d = name;
        String BASE; 
        int startIndex=0, endIndex;
        
        startIndex = d.lastIndexOf(File.separatorChar)+1;

    	// skip a leading "r."
    	if (d.startsWith("r.", startIndex)) startIndex+=2;
        endIndex = d.lastIndexOf(':') + SECONDS_AND_MILLI + 1;
        // A product basename always runs to the end of the name, extension included. Only the
        // directory and a leading "r." are dropped.
        endIndex = d.length();

        try {
            BASE = d.substring(startIndex, endIndex);
        } catch (StringIndexOutOfBoundsException e) {
            if (Application.suitsDebug(4))
                System.out.println("Parsing file name 2: " + e.toString());
            BASE = s; 
        }


        if (Application.suitsDebug(4))
               System.out.println("BASE:<" + BASE + "> from <" + s + ">");
        return BASE;
    } // extractProductBaseName


    /**
      * Extracts a basename using regular expressions and reports
      * whether it looks like an archive file name.
      *
      * @param 	name		Name of file to extract basename from
      * @return			basename, or "FAILED" if nothing matched.
      */

    public static String extractTest(String name) {
        RE arcReg = null;
        RE fileReg = null;
        String fileExpr = new String("[^/]*$");

        try {
            arcReg = new RE(regARCFILE);
            fileReg = new RE(fileExpr);
        } catch (REException e) {}

        // Takes the text after the last '/' only, whatever File.separatorChar is.
        REMatch m = fileReg.getMatch(name);
        if (m != null) {
            String base = m.toString();

            if (base.startsWith("r.")) base = base.substring(2);
            if (base.endsWith(".fits")) base = base.substring(0, base.length() - 5);
            if (base.endsWith(".tfits")) base = base.substring(0, base.length() - 6);
            if (base.endsWith(".rb") || base.endsWith(".rX") || base.endsWith(".rY") || base.endsWith(".rZ"))
                base = base.substring(0, base.length() - 2);

            // Only prints a marker; the returned base is the same either way.
            if (arcReg.isMatch(base)) System.out.println("<matches ARCFILE>");
            return base;
        }
        return "FAILED";
    }
    
/**
  * 
  * Test main to allow testing of regexps used by the BaseName class.
  */
    
    private static void check(REMatch r, String s, int i) {if ((r !=null) && (r.toString().equals(s)))  System.out.print("Passed"); else System.out.print("Failed"); System.out.println( " test #" + i);};

    public static void main (String args[]) {
        String fileName = args[0];
        RE reg = null;

        if (fileName == null) return;

        // A path that does not exist is tested as a bare name. An existing file is read as one
        // name per line.
        if (! (new File(fileName)).exists()) {
            // As the file does not exist, treat the argument as a file name and test it!
            // Tag to indicate that we are not using gasgano methods here

            System.out.println("** This test uses methods with REGEXP *NOT* used by Gasgano ** ");

            System.out.println("Test Basename: " + extractTest(fileName) );

            System.out.println("== (for comparison)  ==");
            System.out.println("BaseName: " + extractBaseName(fileName) );
            System.out.println("ProductBaseName: " + extractProductBaseName(fileName) );
           
            System.out.println("\n");
            return;
        }

        
        
        // If we got this far, we have a file! ...

        FileReader fr = null;
        try { fr = new FileReader(fileName);}
        catch(FileNotFoundException e) {
                System.out.println ("File not found: " + fileName);
        }
        if (fr==null) System.exit(0);

        StringBuffer sb=new StringBuffer(); 
        BufferedReader in = new BufferedReader(fr);
        String s; 

        try {
        for (;;) {

            if ((s=in.readLine()) == null) return;

            if (s.startsWith("PRODUCT")) {
                System.out.println("** This test uses the same methods currently used by Gasgano ** ");
                // Drops the 9 characters of "PRODUCT: ", so "PRODUCT: r.x.fits" gives "r.x.fits".
                // A "PRODUCT" line shorter than 9 characters throws here.
                String tmp = s.substring(9,s.length());
                System.out.println("product: " + tmp + " \tbasename: "+extractProductBaseName(tmp) );
            } else {
                System.out.println("to match: " + s+ " \tbasename:"+extractBaseName(s));
            }
        }

        } catch( IOException e) {System.out.println("failure");return;}
    }

}
