package org.renvivel.gasgano.datamodel.filesystem;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordSet;
import org.renvivel.gasgano.tools.Report;

/**
 * This class implements a report of column-aligned FITS file data.
 * Prints to a user specified PrintWriter a list of all the FITS file
 * keyword names and the user specified matching FITS files.
 */

public class FitsFileReport extends Report {

 /**
  * The text to be printed to the top of the report.
  */
 private String header;

 /**
  * The text to be printed to the bottom of the report.
  */
 private String footer;

 /**
  * The PrintWriter to send the report output.
  */
 private PrintWriter pw = null;

 /**
  * The vector of FITS files to report on.
  */
 private Vector inputFiles = null;

 /**
  * The vector of keyword names to print out for the report.
  */
 private Vector keywordVector = null;

 /**
  * The vector of column names to print out for the report.
  */
 private Vector colNames = null;

 /**
 * Need to keep the keywords handy for getKeyword().
 */
 private Hashtable keywords = null;

 /**
  * The internal widths of the columns.
  */
 private int[] columnWidths = null;

 /**
  *Constructor
  *@param files is a vector of FitsFile objects to be reported on.
  *@param keywordNames is a vector of keywords to use in the report.
  *@param columnNames is a vector of column names to use in the report.
  */
 public FitsFileReport(Vector files, Vector keywordNames,Vector columnNames) {
  inputFiles = files;
  keywordVector = keywordNames;
  colNames = columnNames;

  keywords = new Hashtable();
  // This changes the caller's vectors: FILENAME is put first in both. generateReport removes it
  // again. An empty keywordNames vector makes elementAt(0) throw.
  if(!keywordVector.elementAt(0).equals("FILENAME")) {
    keywordVector.insertElementAt("FILENAME",0);
    colNames.insertElementAt("FILENAME",0);
  }
  Keyword k;
  Enumeration e = keywordVector.elements();
  String name;
  while( e.hasMoreElements() ) {
    name = (String)e.nextElement();
    // Each report keyword gets a placeholder with an empty value, keyed by name.
    k = new Keyword( name, "" );
    keywords.put( k.getName(), k );
  }
  
  SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
  header = new String( "\nReport Title: Fits File Report\n\n"
                              + "Date Generated: "
                              + formatter.format(new Date())+"\n" );
  footer = new String("End of Report");
  // Widths start at 0 and only grow through storeWidth.
  columnWidths = new int[keywordVector.size()];
  for(int i = 0; i < keywordVector.size(); i++) {
    columnWidths[i] = 0;
  }
 }

 /**
  *Returns the column widths.
  */
  public int[] getColumnWidths() {
    return columnWidths;
  }

 /**
  *Sets the header prefix to the report output.
  */
  public void setHeader(String text) {
   header = text;
  }

 /**
  *Sets the header suffix to the report output.
  */
  public void setFooter(String text) {
   footer = text;
  }

 /**
  *Return the header which will be prefixed.
  */
  public String getReportHeader() {
    return header;
  }
 /**
  *Return the footer which will be suffixed.
  */
  public String getReportFooter() {
    return footer;
  }

 /**
  * Sets the PrintWriter to be used by this report.
  * @param writer used to display the report.
  */
 public void setPrintWriter(PrintWriter writer) {
  pw = writer;
 }

 /**
  *Generate the report with the data that was passed to the constructor.
  *@return true if report can be generated false otherwise.
  */
 public boolean generateReport() {
  // Flag indicating if everything went ok or not.
  boolean rc = true;
  Enumeration e;
  String fileName = null;

  // Without a writer, nothing is computed or printed.
  if(pw == null) {
      return false;
  }

  // Set matrix size for 2D array
  e = inputFiles.elements();
  // There is one row per input and one column per keyword, with FILENAME in column 0.
  String [][] values = new String[inputFiles.size()][keywordVector.size()];

  int col;
  int fileNum = 0;

  // Go through the file names specified in the input vector
  while (e.hasMoreElements()) {

    FitsFile ff = null;
    fileName = "";
    Object tmpObject = e.nextElement();

    // Every input must be a KeywordSet, or this cast throws ClassCastException.
    KeywordSet ksoc = (KeywordSet)tmpObject;
    boolean releaseMemory = true;

    // Ugly, but done for efficiency reasons
    if (tmpObject instanceof FitsFile) {
       ff = (FitsFile)tmpObject;

       fileName = ff.getFileName();
       // A header the caller already holds is left loaded. Otherwise it is read with its meta
       // keywords, so CLASSIFICATION, FILE_PATH and PIPE_PRODUCT columns can be filled, and it is
       // released after the row.
       if (ff.headerInMemory()) {
         releaseMemory = false;
       }
       else {
          ff.readFitsHeader();
          ff.addMetaKeywords();
       }
      }

    // Fill twodimensional array one row at a time
    col = 0;
    Enumeration kwe = keywordVector.elements();
    while (kwe.hasMoreElements()) {
       // iterate over vector and get value for each tmpKeyword
       String tmpKeyword = (String)kwe.nextElement();
       if (tmpKeyword.equals("FILENAME")) {
          values[fileNum][col] = fileName;
          storeWidth(fileName,col);
       }
       else {
          Keyword k = ksoc.getKeyword(tmpKeyword);
          if (k == null) {
             // A missing keyword gives an empty cell and leaves the column width unchanged.
             values[fileNum][col] = new String("");
          }
          else {
            storeWidth(k.getValue(), col);
            values[fileNum][col]	= k.getValue();
          }
       }
      col++;
    }

    // Release memory if required
    // Ugly, but done for efficiency reasons
    if (tmpObject instanceof FitsFile) {
       if (releaseMemory) {
          ff.freeHeaderMemory();
       }
   }
   
   fileNum++;
   
  } // while (e.hasMoreElements())

  // Print the header
  pw.println( header + "\n\n" ) ;

  // Print column headers with first element of 2D array
  e = colNames.elements();
  int colNum = 0;
  String val;
  while (e.hasMoreElements()) {
     val = (String)e.nextElement();
     // Titles count toward the width, so a column is at least as wide as its title.
     storeWidth(val,colNum);
     pw.print(val);
     // Each cell is padded to the column width plus one separating space. For example, width 8 and
     // "RA" gives 7 spaces.
     int yetToPad = 1 + columnWidths[colNum] - val.length();
     while(yetToPad > 0) {
       yetToPad--;
       pw.print(' ');
     }
     colNum++;
  }

  pw.println("\n");

  for(int fn=0; fn < inputFiles.size(); fn++) {
    for(int cn=0; cn < keywordVector.size(); cn++) {
      val = values[fn][cn];
      pw.print(val);
      int yetToPad = 1 + columnWidths[cn] - val.length();
      while(yetToPad > 0) {
        yetToPad--;
        pw.print(' ');
      }
    }
    pw.println("");
  }

  // Print the footer
  pw.println( footer );
  
  // Remove the filename value back from the vector preparing
  // for the next round.
  if(keywordVector.elementAt(0).equals("FILENAME")) {
    keywordVector.removeElementAt(0);
    colNames.removeElementAt(0);
  }
  
  return rc;
 }

 public void cleanup()  {

 }
 
 public void storeWidth(String text, int column) {
  // Widths only ever increase. text must not be null.
  if((columnWidths != null) && (columnWidths[column] < text.length())) {
    columnWidths[column] = text.length();
  }
 }
}
