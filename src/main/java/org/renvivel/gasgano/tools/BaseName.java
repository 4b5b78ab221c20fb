package org.renvivel.gasgano.tools;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;
import gnu.regexp.RESyntax;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.renvivel.gasgano.properties.PropertyDB;

/**
   To do intra-product trigger and merge, each FITS file and/or a given product
   must have a base name (e.g. is '.bias' returns 'bias).
   <p>
   This is not part of the Gasgano or File classes because it is
   somehow dependent on the observing system used (e.g. ESO VLT) and
   it has to be defined somehow following the instruments needs.
   Instrument can be introspected for this purpose using
   {@link Instrument#getBaseName()} and
   {@link Instrument#getProductBaseName()}.  However we need some more
   features and tools.
   <p>
   Plan:
   <ul>
   <li> By default return the string found before the
   <em>first dot</em> 
   (e.g. 'GIRAF_AEKG_2003-02-04T08:11:42.327.rb.fits' is returned 'GIRAF_AEKG_2003-02-04T08:11:42.327') 
   <li> Based on information contained in {@link Instrument}
   return the 'base' string formed only by product-defining information
   (e.g. for GIWMS_450 ATT_PHOTOM and COMBINED_FRAME it could be:
   'GIWMS_450_COMBINED_FRAME' for both).
   </ul>

   A static method of this class must be responsible for retrieving
   the base information.

 */

public class BaseName {

    static RESyntax theSyntax=new RESyntax(RESyntax.RE_SYNTAX_PERL5);
    static String dateReg = "\\d{4}-\\d{2}-\\d{2}";
    static String timeReg = "\\d{2}:\\d{2}:\\d{2}.\\d{3}";
    /**
     * Matches leading capitals or the digits 1 and 2, a dot, then a timestamp such as
     * "2003-02-11T11:31:00.409".
     */
    static String regARCFILE = new String("^([A-Z]|[1-2])*\\."+dateReg+"T"+timeReg);

  // The string ".2001-08-01T16:20:50.984"
   private static final int SECONDS_AND_MILLI = 6;

  /**
   * Extract base name, default return the file name up to the
   * milliseconds of its timestamp (e.g. 'GIWMS_451_DOME_FLAT.2003-02-11T11:31:00.409.rb.fits'
   * is <p>
   * 'GIWMS_451_DOME_FLAT.2003-02-11T11:31:00.409')
   * @param fullPath  The original input String (usually a file path
   *                  but not necessarily) 
   */
  public static String extractBaseName(String fullPath) {
    String rc = fullPath;
    String tempBname = fullPath;

    // The last ':' precedes seconds and milliseconds, e.g. ":00.409", so the cut ends 6 characters
    // after it; with no ':' the end lies past the name, so the fallback below runs.
    int endBname = (tempBname.lastIndexOf(':') == -1) ? tempBname.length() + 1 : tempBname.lastIndexOf(':') + SECONDS_AND_MILLI + 1;
    // Start of the file name, or 0 when there is no separator.
    int startBname = tempBname.lastIndexOf(File.separatorChar) + 1;

    // If this is a reconstructed file (file begins with "r.") we might
    // have to cut lead characters
    if (tempBname.startsWith("r.", startBname)) {
	startBname += 2;
    }

    // Keep a trailing _tpl suffix in the base name
    if ((endBname+4 <= tempBname.length()) &&
	(tempBname.substring(endBname, endBname+4).equals("_tpl"))) {
	endBname += 4;
    }
    
    // When the computed range does not fit the string, e.g. a short name with no timestamp, the
    // whole input is used and the fallback below runs.
    try {
	tempBname = tempBname.substring(startBname, endBname);
    } catch (StringIndexOutOfBoundsException  e) {
	if (PropertyDB.getInstance().isDebug(PropertyDB.debugBaseName)) {
	    System.out.println("Parsing file name 1: <" 
			       + fullPath  
			       + "> " + e.toString());
	}
	tempBname = fullPath;
    }

    // Otherwise cut at the last underscore, or else at the last dot
    if (tempBname.equals(fullPath)) {
	// Indexes come from fullPath; tempBname equals fullPath here, so they line up with startBname.
	endBname = fullPath.lastIndexOf('_');
	if (endBname == -1) {
	    endBname =  fullPath.lastIndexOf('.');
	}
	// If there is no dot, take the whole file pathname
	if (endBname == -1)
	    endBname = fullPath.length();
	// If the last underscore or dot lies before startBname, e.g. only in a directory name,
	// substring throws and the full input is returned.
	try {
	    tempBname = tempBname.substring(startBname, endBname);
	} catch (StringIndexOutOfBoundsException  e) {
	    if (PropertyDB.getInstance().isDebug(PropertyDB.debugBaseName)) {
		System.out.println("Parsing file name 2: " 
				   + e.toString());
	    }
	    tempBname = fullPath;
	}
    }

    rc = tempBname;
    if (PropertyDB.getInstance().isDebug(PropertyDB.debugBaseName)) {
	System.out.println("BASE:<"+rc+"> from <"+fullPath+">");
    }
    return rc;
  }

    /**
     * Extract product base name: the file name without its directory
     * and without a leading "r.".
     *
     * @param fullPath  The original input String (usually a file path
     *                  but not necessarily) 
     */

    public static String extractProductBaseName(String fullPath) {
	return extractProductBaseName(fullPath, File.separatorChar);
    }

    /**
     * Extract product base name: the file name without its directory
     * and without a leading "r.".
     *
     * @param fullPath  The original input String (usually a file path
     *                  but not necessarily) 
     * @param fileSeparator   A character that divides files and DIRs, e.g. '/' in Unix
     */

    public static String extractProductBaseName(String fullPath, char fileSeparator) {
      String rc = fullPath;
      String tempBname = fullPath;

      int endBname = tempBname.lastIndexOf(':') + 1 + SECONDS_AND_MILLI;
      
      int startBname = tempBname.lastIndexOf(fileSeparator) + 1;

      // If this is a reconstructed file (file begins with "r.") we might
      // have to cut lead characters
      if (tempBname.startsWith("r.", startBname)) {
	  startBname += 2;
      }

      // The product base name keeps everything to the end, extensions included, e.g.
      // "/data/r.X.rb.fits" gives "X.rb.fits".
      endBname = fullPath.length();

      try {
	  tempBname = tempBname.substring(startBname, endBname);
      } catch (StringIndexOutOfBoundsException  e) {
	  if (PropertyDB.getInstance().isDebug(PropertyDB.debugBaseName)) {
	      System.out.println("Parsing file name 2: " 
				 + e.toString());
	  }
	  tempBname = fullPath;
      }

      rc = tempBname;
      if (PropertyDB.getInstance().isDebug(PropertyDB.debugBaseName)) {
	  System.out.println("BASE:<"+rc+"> from <"+fullPath+">");
      }
      return rc;
    }
    
    /**
     * Returns "FAILED" when nothing follows the last '/'; the ARCFILE match is only printed and
     * does not change the result.
     */
    public static String extractTest(String input){
        REMatch theMatch = null;
        RE exp = null, initExp = null;
	String reg = new String("[^/]*$");

        // Compile expression
        try {
            exp = new RE(regARCFILE);
            initExp = new RE(reg);
        } catch (REException ree) {
        }
        
        //process search
        theMatch = initExp.getMatch( input );

	if(theMatch==null){
	    return "FAILED";
        } else {
	  input = theMatch.toString();
	  
	  if(input.startsWith("r."))
	    input= input.substring(2);
	  
	  if(input.endsWith(".fits"))
	    input= input.substring(0,input.length()-5);
	  
	  if(input.endsWith(".tfits"))
	    input= input.substring(0,input.length()-6);

	  if(input.endsWith(".rb") || input.endsWith(".rX") || input.endsWith(".rY") || input.endsWith(".rZ"))
	    input= input.substring(0,input.length()-3);

	  if(exp.isMatch(input))
	    System.out.println("<matches ARCFILE>");

	  return input;
	}
    }

    private static void check(REMatch m,String expect,int x) {
        if ( m != null && m.toString().equals(expect) )
            System.out.print( "Passed" );
        else
            System.out.print( "Failed" );
        System.out.println(" test #" + x );
    }

    /**
     * An argument that is not an existing file is parsed as a name; otherwise each line of that
     * file is parsed.
     */
    public static void main(String[] argv){
	    String input = argv.length > 0 ? argv[0] : null;
	    File aFile = null;
		
	    if (input == null) {
		return;
	    }
	    
	    aFile = new File(input);
	
	    if(!aFile.exists()){

		System.out.println("** This test uses methods with REGEXP *NOT* used by Gasgano ** ");
		System.out.println("Test Basename: "+extractTest(input));
		
		System.out.println("== (for comparison)  ==");
		System.out.println("BaseName: "+extractBaseName(input));
		System.out.println("ProductBaseName: "+extractProductBaseName(input));
		System.out.println("\n");

	    }
	    else{

	      FileReader dataSource = null;
	      try {
		  dataSource = new FileReader(input);
		  
	      } catch (FileNotFoundException ex) {
		  System.out.println("File not found: "+input);
	      }
	      if (dataSource == null) {
		  // Exits with status 0 when the file cannot be opened.
		  System.exit(0);
	      }
	      
	      String s = new String();
	      
	      // Open model data file for input
	      BufferedReader br = new BufferedReader(dataSource);
	      
	      try {
		  while ((s = br.readLine()) != null) {
		      if(s.startsWith("PRODUCT")){
			  System.out.println("** This test uses the same methods currently used by Gasgano ** ");
			  // The first nine characters, the PRODUCT tag and two more, are dropped; such lines
			  // shorter than nine characters throw.
			  String product = s.substring(9,s.length());
			  System.out.println("product: "+product+" \tbasename: "+extractProductBaseName(product));
		      }
		      else
			      System.out.println("to match: "+s+" \tbasename:"+extractBaseName(s));
		  }
	      } catch (IOException e) {
		  System.out.println("failure");
	      }
	    }
    }

}
