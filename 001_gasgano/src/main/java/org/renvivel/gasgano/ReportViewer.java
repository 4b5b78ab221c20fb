/*
 * Runs a report into a temporary file, shows that file in a read-only text area, and offers Print,
 * Save As, Quit and Select Font from an AWT menu. The constructor picks a font from the PRINT_FONT
 * property. It then has the report write to the temporary file through a PrintWriter while a modal
 * dialog runs generation on another thread, and reads the file back for display. All menu actions
 * arrive in actionPerformed, which compares the event's command against the label constants given
 * to the menu items. Printing and saving re-read the temporary file, and Quit deletes it.
 */
package org.renvivel.gasgano;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.PrintJob;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Random;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Displays and formats the results of report generation calls made from
 * the <code>Report</code> interface.
 */

public class ReportViewer 
  extends JFrame
  implements ActionListener
{

  /**
   * Path of the temporary report file; written once in the constructor, then read by display,
   * printing and saving, and deleted on Quit.
   */
  private String fileName;
  private JTextArea ta;
  private Font printerFont;
  /**
   * Running character offsets of the report columns, used by printString for x positions; stays
   * null unless the report succeeded.
   */
  private int [] columnWidths;

  static final private String selectFontLabel = "Select Font";
  static final private String saveAsLabel = "Save As...";
  static final private String quitLabel = "Quit";
  static final private String printLabel = "Print";


  /**
   * Main method allows for testing under instantiation using
   * a test report.
   */
  public static void main( String args[] )
  {
    ReportViewer testReport = new ReportViewer("Test Report",new TestReport());
    testReport.pack();
    testReport.addWindowListener(new WindowAdapter() 
                                 {
				   public void windowClosing( WindowEvent e ) 
				   {
				     System.exit(0);
				   }
                                 });
    testReport.setSize(1100,500);
    testReport.setLocation(100,300);
    testReport.setVisible(true);
  }



  /**
   * Builds cumulative offsets with a two-character gap per column, e.g. widths {5,3} give {7,12}.
   * printString places the second tab field at offset 7 and the third at 12, times the character
   * width.
   */
  private void setColumnWidths( int cols[] )
  {
    columnWidths = new int[cols.length];
    int totalWidth = 0;
    for ( int i=0; i<cols.length; i++ )
    {
      totalWidth += cols[i] + 2;
      columnWidths[i] = totalWidth;
    }
  }






  /**
   * Creates an instance of <code>ReportViewer</code> using the given 
   * <code>Report</code> instance.  A modal dialog is shown while the
   * report is generated.  The report is then formatted and displayed
   * for the user.  User services are provided for printing,
   * saving to a file of choice and quiting the viewer.
   */
  public ReportViewer( String title, Report rep )
  {
    super(title);

    // set up a randomly named temporary file for the report
    Random random = new Random();
    // nextInt can be negative, so a name such as dfsreport-42 is possible.
    fileName = new String("/tmp/dfsreport" + random.nextInt());

    String userMessage=null;
    int stringLength=0;

    DataModel dm = DataModel.getDataModel();
    
    String printerFontDesc;

    // The property has the form name:size split at the first colon, e.g. "Courier:8" gives plain
    // Courier at size 8.
    if ((printerFontDesc = Application.getProperty("PRINT_FONT")) != null )
    {
      int index = printerFontDesc.indexOf(':');
      printerFont = new Font(printerFontDesc.substring(0,index),
                             Font.PLAIN,
			     Integer.parseInt(printerFontDesc.substring(index+1,printerFontDesc.length())));
    }
    else
    {
      printerFont = new Font("Dialog",Font.PLAIN,5);
    }
    
    try
    {
      FileWriter writeFile = new FileWriter(fileName);
      // Auto-flush is on, so each println from the report reaches the file as it is written.
      PrintWriter printWriter = new PrintWriter(writeFile,true);
      rep.setPrintWriter(printWriter);
      ReportRunner runner = new ReportRunner(rep);
      ReportDialog rd = new ReportDialog(this,"Report","Generating Report...",
                                         true,runner);
      // Starts the generation thread and shows the modal dialog; this returns only once the dialog
      // has closed, which happens after the thread has ended.
      rd.run();
      if (rd.cancelSelected())
        userMessage = new String("Report cancelled.");
      else
      {
        if (!runner.reportStatus())
          userMessage = new String("Error generating report.");
        else
	{
          // Column offsets are taken only on success; after a cancel or error, printing places
          // every field at the left margin.
          setColumnWidths(rep.getColumnWidths());
	}
      }
      printWriter.flush();
      printWriter.close();
    }
    catch (IOException e)
    {
      userMessage = new String("Error generating report: " + e.toString());
    }
    // The file is still read and shown below, so a cancelled or failed report displays whatever
    // output was written before it stopped.
    if (userMessage != null)
      JOptionPane.showMessageDialog(this,userMessage);

    try
    {
      BufferedReader readInput = new BufferedReader(new FileReader(fileName));
      StringBuffer buf = new StringBuffer();
      String line = "";
      while ((line=readInput.readLine()) != null)
        buf.append("\n"+line);
      readInput.close();
      ta = new JTextArea(buf.toString());
      ta.setFont(printerFont);
      ta.setEditable(false);
      getContentPane().add(new JScrollPane(ta));
    }
    catch (OutOfMemoryError e)
    {
      JOptionPane.showMessageDialog(this,"Error reading file: " + fileName + 
                                         "\n the file is too large for display.");
    }
    catch( IOException e )
    {
      JOptionPane.showMessageDialog(this,"Error reading file: " + fileName);
    }
    
    setupMenu();
  }




  /**
   * Creation method for allocating and displaying the ReportViewer menubar.
   */
  private void setupMenu()
  {
    MenuBar menuBar = new MenuBar();
    Menu menu = new Menu("File");

    MenuItem menuItem = new MenuItem(printLabel);
    menuItem.addActionListener((ActionListener)this);
    menu.add(menuItem);

    menuItem = new MenuItem(saveAsLabel);
    menuItem.addActionListener((ActionListener)this);
    menu.add(menuItem);

    menuItem = new MenuItem(quitLabel);
    menuItem.addActionListener((ActionListener)this);
    menu.add(menuItem);

    menuBar.add(menu);

    menu = new Menu("Options");
    menuItem = new MenuItem(selectFontLabel);
    menuItem.addActionListener((ActionListener)this);
    menu.add(menuItem);
    menuBar.add(menu);

    setMenuBar(menuBar);
  }




  /**
   * Interface method used to capture menubar events.
   */
  public void actionPerformed( ActionEvent event )
  {
    // Deletes the temporary file and hides the frame; a failed delete, including a file that no
    // longer exists, only produces a message.
    if (event.getActionCommand()==quitLabel)
    {
      File fileObj = new File(fileName);
      boolean success;
      try
      {
        success = fileObj.delete();
      }
      catch (SecurityException exception )
      {
        success=false;
      }
      if (!success)
        JOptionPane.showMessageDialog(this,"Failed to delete temporary report file:\n" + fileName);
      setVisible(false);
    }
    else if (event.getActionCommand()==saveAsLabel)
    {
      JFileChooser fc = new JFileChooser();
      
      fc.setDialogTitle("Enter report file name");
      fc.setDialogType(JFileChooser.SAVE_DIALOG);
      int returnVal = fc.showSaveDialog(this);

      // This local name shadows the field; saveFile copies from the field's temporary file to this
      // chosen path.
      String fileName = null;
      if (returnVal == JFileChooser.APPROVE_OPTION)
	fileName = fc.getSelectedFile().getPath();

      if (fileName != null)
        if (saveFile(fileName))
	{
	  JOptionPane.showMessageDialog(this,"Report saved to: " + fileName);
	  return;
	}
    }
    else if (event.getActionCommand()==printLabel)
    {
      Properties message = new Properties();
      String orientation = new String("landscape");
      String destination = new String("ppbla3");
      String prop;
      DataModel dm = DataModel.getDataModel();
      if ((prop = Application.getProperty("PRINT_ORIENTATION")) != null )
      {
        // Only the exact value "p" selects portrait; any other value keeps landscape.
        if (prop.equals("p"))
	  orientation = new String("portrait");
	else
	  orientation = new String("landscape");
      }
      if ((prop = Application.getProperty("PRINTER_NAME")) != null )
        destination = prop;

      message.put("awt.print.numCopies","1");
      message.put("awt.print.paperSize","A4");
      message.put("awt.print.destination","printer");
      message.put("awt.print.orientation",orientation);
      message.put("awt.print.printer",destination);
      // The properties are passed as print attributes; the result is null when the user cancels
      // the print dialog, and nothing is printed.
      PrintJob pjob = getToolkit().getPrintJob(this,
                                               "Fits File Report",
					       message);
      if (pjob != null)
      {
        Graphics pg = pjob.getGraphics();
        if (pg != null)
        {
	  // Counts line slots of height yPos; it is incremented before each line, so the first line
	  // lands in slot 3.
	  int lineNumber = 2;
          pg.setFont(printerFont);
          // Line height is ascent plus descent, and the width of 'X' serves both as the left
          // margin and as the character width for wrapping.
          int yPos = pg.getFontMetrics().getAscent() + pg.getFontMetrics().getDescent();
	  int xMargin = pg.getFontMetrics().charWidth('X');
	  String newLine;
	  try
	  {
            BufferedReader newLineReader = new BufferedReader(new FileReader(fileName));
	    newLine = "";

            int pageNumber=1;
	    int pageHeight = pjob.getPageDimension().height;
	    int pageWidth = pjob.getPageDimension().width - xMargin;

	    while ((newLine=newLineReader.readLine()) != null)
	    {
	      lineNumber++;
              // Starts a new page when the line plus four slots of bottom margin would pass the
              // page height. The new page gets a page number in slot 4 and resumes text at slot 6;
              // page 1 has no page number.
              if ((lineNumber+4)*yPos > pageHeight)
	      {
	        pageNumber++;
                pg.dispose();
		pg = pjob.getGraphics();
	        pg.setFont(printerFont);
		lineNumber=6;
	        printString("Page: " + pageNumber,pg,4*yPos,xMargin,yPos,pageWidth,-1);
	      }
	      // printString returns the number of lines drawn; adding that minus one skips the wrapped
	      // continuation lines, since the increment above already counted one.
	      lineNumber += printString(newLine,pg,lineNumber*yPos,xMargin,yPos,pageWidth,-1) - 1;
	    }
	    newLineReader.close();
	  }
	  catch( IOException e )
	  {
            JOptionPane.showMessageDialog(this,"Error reading file: " + fileName);
	  }
          // Releases the last page's graphics before end() finishes the job.
          pg.dispose();
        }
        pjob.end();
      }
    }
    else if ( event.getActionCommand()==selectFontLabel )
    {
      FontChooser fc = new FontChooser(printerFont);
      if (JOptionPane.showConfirmDialog(this,fc,
                                     "Edit fonts",
				     JOptionPane.OK_CANCEL_OPTION,
				     JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
      {
        // The chosen font applies both to the display and to any later print.
        printerFont = fc.getNewFont();
	if (ta != null)
	{
	  ta.setFont(printerFont);
	  ta.repaint();
	}
      }
    }
  }




  /**
   * Draws the tab-separated fields of a line, wrapping at the page width.
   * Returns the number of printed lines used.
   */
  private int printString( String line, Graphics printG, int yLocation, int xMargin, int lineHeight, int pageWidth, int columnIndex )
  {
    // Counts the output lines drawn, including those drawn by recursive calls for wrapped text.
    int returnValue=1;
    String newString = null;
    int index=0;
    int lastIndex=0;
    do 
    {
      // Splits the line on tabs; each field is drawn at the margin plus the offset of its column.
      index = line.indexOf('\t',lastIndex);
      try
      {
        if (index==-1)
          newString = line.substring(lastIndex);
        else
          newString = line.substring(lastIndex,index);
      }
      catch (StringIndexOutOfBoundsException e)
      {
        newString = null;
      }
      if (newString != null)
      {
	int xPos=30;
	if (columnIndex>=0 && columnWidths!=null && columnIndex<columnWidths.length)
          xPos += columnWidths[columnIndex]*xMargin;
	// If a field would pass the page width, the cut point is the number of characters that fit,
	// clamped to the field's last index and moved back to the nearest space. With no earlier
	// space, the fit point is kept. E.g. xPos 30, pageWidth 300 and char width 6 give 45.
	if (xPos + newString.length()*xMargin > pageWidth)
	{
	  int newIndex=-1;
	  newIndex = (pageWidth - xPos) / xMargin;
	  if (newIndex >= newString.length())
	    newIndex = newString.length() - 1;
	  int oldNewIndex = newIndex;
	  while (newIndex > 0 && newString.charAt(newIndex) != ' ')
	    newIndex--;
	  if (newIndex == 0)
	    newIndex = oldNewIndex;
	  printG.drawString(newString.substring(0,newIndex),xPos,yLocation);
          // The rest of the whole line, starting after the cut character, is drawn one line lower
          // with the same column index. Returning right away means later fields on this line are
          // drawn only through that recursion.
          if (newIndex != newString.length() - 1)
	    returnValue += printString(line.substring(lastIndex + newIndex + 1),
	                               printG,
				       yLocation+lineHeight,
				       xMargin,
				       lineHeight,
				       pageWidth,
				       columnIndex);
	  return returnValue;
	}
	printG.drawString(newString,xPos,yLocation);
      }
      // Moves past the tab and advances the column, so the next field uses the next offset.
      lastIndex = index + 1;
      columnIndex++;
    }
    while (index != -1);
    return returnValue;
  }





  private int[] setupColumns( String line, FontMetrics fm )
  {
    int lastIndex=0;
    int [] fields = null;
    int count=1;
    for (int i=0; i<line.length(); i++)
    {
      if (line.charAt(i) == '\t')
        count++;
    }
    fields = new int[count];
    int spot = 0;
    int previousFieldWidth = 0;
    for (int i=0; i<line.length(); i++)
    {
      if (line.charAt(i) == '\t')
      {
        int width = fm.stringWidth("X")*(i - lastIndex);
        fields[spot] = previousFieldWidth + width;
        previousFieldWidth += width;
        spot++;
        lastIndex = i;
      }
    }
    return fields;
  }





  /**
   * Copies the temporary file line by line to the given path and reports failure with a dialog. It
   * returns false for a null path or any I/O error.
   */
  boolean saveFile( String localFileName )
  {
    boolean returnValue=true;
    if (localFileName==null)
      return false;
    try
    {
      // The target is created or truncated before the source is opened, so a failed read can still
      // leave an empty file.
      FileWriter fw = new FileWriter(localFileName);
      PrintWriter pw = new PrintWriter(fw);
      try
      {
      FileReader fr = new FileReader(fileName);
      BufferedReader br = new BufferedReader(fr);
      try
      {
      String newLine = br.readLine();
      while (newLine != null)
      {
        pw.println(newLine);
        newLine = br.readLine();
      }
      }
      finally
      {
        // The nested finally blocks close the reader and the writer even when copying throws.
        br.close();
      }
      pw.flush();
      }
      finally
      {
        pw.close();
      }
    }
    catch (IOException e)
    {
      returnValue = false;
      JOptionPane.showMessageDialog(this,"Error saving report: " + e.toString());
    }
    return returnValue;
  }
}
