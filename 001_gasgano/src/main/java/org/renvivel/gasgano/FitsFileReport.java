package org.renvivel.gasgano;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The FitsFileReport class is used to generate a report from a list of FITS files.
 * The report consists of rows of data.  Each row represents a FITS file and lists
 * values for all of the keywords selected by the user.
 */
public class FitsFileReport extends Report {
  
  private String header;
  private String footer;
  private PrintWriter pw;
  private Vector inputFiles;
  private Vector keywordVector;
  private Vector colNames;

  //the keywords hashtable holds a Keyword for each name in keywordVector
  private Hashtable keywords;
  private int[] columnWidths;
  
  /**
   * Both vectors are used in place, not copied: FILENAME may be inserted at index 0 of each, and
   * generateReport takes it out again, so the caller sees both changes.
   */
  public FitsFileReport(Vector inputFiles, Vector keywordVector, Vector colNames) {
    this.inputFiles = inputFiles;
    this.keywordVector = keywordVector;
    this.colNames = colNames;
    keywords = new Hashtable();
    
    //if the filename isn't selected already add it as the first col in the table
    if(!this.keywordVector.elementAt(0).equals("FILENAME")) {
       this.keywordVector.insertElementAt("FILENAME", 0);
       this.colNames.insertElementAt("FILENAME", 0);
    }
    Keyword newKeyword;
    
    //generate keywords hashtable
    Enumeration keywordsenum = this.keywordVector.elements();
    while(keywordsenum.hasMoreElements()) {
      newKeyword = new Keyword( (String)keywordsenum.nextElement(), "");
      keywords.put(newKeyword.getName(), newKeyword);
    }
    DateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm:ss");
    header = new String("\nReport Title: Fits File Report\n\nDate Generated: "+formatter.format(new Date())+"\n");
    footer = new String("End of Report");
    //initialize columnWidths
    columnWidths = new int[this.keywordVector.size()];
    for(int i = 0; i < this.keywordVector.size(); i++)
      columnWidths[i] = 0;

  }

  public int[] getColumnWidths() {
    return columnWidths;
  }

  public void setHeader(String newHeader) {
    header = newHeader;
  }

  public void setFooter(String newFooter) {
    footer = newFooter;
  }

  public String getReportHeader() {
    return header;
  }

  public String getReportFooter() {
    return footer;
  }

  public void setPrintWriter(PrintWriter printwriter) {
    pw = printwriter;
  }

  /**
   * Returns false only when no PrintWriter has been set; nothing else in this method changes the
   * result.
   */
  public boolean generateReport() {
    String tempName = null;
    if(pw == null) return false;
    boolean errorOccurred = false;
    
    //generate output
    Enumeration enumer = inputFiles.elements();
    Object inputObject;
    KeywordSet fitsFileKeywords;
    FitsFile fitsFile = null;
    // Rows follow the order of inputFiles, and columns follow the order of keywordVector.
    String[][] output = new String[inputFiles.size()][keywordVector.size()];
    Keyword tempKeyword;
    int fitsFileCount = 0;

    //this loop goes through each row collecting data
    while(enumer.hasMoreElements()) {
      boolean removeHeader = true;
      tempName = "";
      inputObject = enumer.nextElement();  
      // Every input must be a KeywordSet or this cast throws ClassCastException. FitsFile inputs
      // also get a file name and a header read.
      fitsFileKeywords = (KeywordSet)inputObject;
      if(inputObject instanceof FitsFile) {
        fitsFile = (FitsFile)inputObject;
        tempName = fitsFile.getFileName();
        
        //temporarily read the header into memory in case it wasn't in memory before
        if(fitsFile.headerInMemory()==true) removeHeader = false;
        else {
          fitsFile.readFitsHeader();
          fitsFile.addMetaKeywords();
        }
      }
      int count = 0;

      Enumeration tempEnumeration = keywordVector.elements();
      String tempKeywordName;
      //this nested loop collects the keywords for each fits file
      while(tempEnumeration.hasMoreElements()) {
        tempKeywordName = (String)tempEnumeration.nextElement();
        if(tempKeywordName.equals("FILENAME")) {
          output[fitsFileCount][count] = tempName;
	  //update the width of the column
          storeWidth(tempName, count);
        }
        else {
          //get the data
          tempKeyword = fitsFileKeywords.getKeyword(tempKeywordName);
          // A keyword the file lacks gives an empty cell, which adds nothing to the column width.
          if(tempKeyword == null) 
            output[fitsFileCount][count] = new String("");
          else {
	    storeWidth(tempKeyword.getValue(), count);
            output[fitsFileCount][count] = tempKeyword.getValue();
          }
        }
        count++;
      }
      //clean up
      if(inputObject instanceof FitsFile) {
        if(removeHeader)
          fitsFile.freeHeaderMemory();
      }
      fitsFileCount++;
    }
    
    //output the header
    pw.println(header+"\n\n");

    //output the column header
    Enumeration columnnames = colNames.elements();
    int colWidthCount = 0;
    String string;
    while(columnnames.hasMoreElements()) {
      string = (String)columnnames.nextElement();
      //set column widths
      storeWidth(string, colWidthCount);
      pw.print(string);
      int t = columnWidths[colWidthCount]+1-string.length();
      while(t>0) {
        pw.print(' ');
	t--;
      }
      colWidthCount++;
    }
    pw.println("\n");

    //output each row
    for(int i = 0; i < inputFiles.size(); i++) {
      for(int j = 0; j < keywordVector.size(); j++) {
        String str = output[i][j];
        pw.print(str);
        int t = columnWidths[j]+1-str.length();
        while(t>0) {
          pw.print(' ');
          t--;
        }
      }
      pw.println("");
    }
    //output the footer
    pw.println(footer);

    // Drops a leading FILENAME from both caller vectors whenever one is there, whether or not the
    // constructor inserted it.
    if(keywordVector.elementAt(0).equals("FILENAME"))
    {
      keywordVector.removeElementAt(0);
      colNames.removeElementAt(0);
    }
    return !errorOccurred;
  }  

  public void cleanup() {}

  /**
   * Widths only grow. Nothing happens if columnWidths is null, and item must not be null.
   */
  public void storeWidth(String item, int index) {
    if(columnWidths!=null && columnWidths[index]<item.length())
       columnWidths[index] = item.length();
  }
}
