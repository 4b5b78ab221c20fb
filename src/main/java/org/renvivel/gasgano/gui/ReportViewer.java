/*
 * Runs a Report into a temporary file while a progress dialog is up, then reads that file back
 * into a read-only text area and offers menus to print, save a copy, close, or change the font.
 * The temporary file named by fileName is the one store every later action reads, so the
 * constructor writes it fully before anything else uses it. printerFont drives both the on-screen
 * text and the printed output. Printing splits each tab-separated line into fields placed at the
 * column starts taken from the report, and wraps fields that would run past the page width.
 */
package org.renvivel.gasgano.gui;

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
import java.nio.file.Files;
import java.util.Properties;
import java.util.Random;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.Report;
import org.renvivel.gasgano.tools.TestReport;

/**
 * Report viewer
 * This class is used to display a Report - output from a
 * class that extends Report
 */
public class ReportViewer extends JFrame implements ActionListener {

  /**
   * Path of the temporary file holding the formatted report; printing and saving read it and
   * quitting deletes it.
   */
  private String fileName;

  /**
   * Stays null if reading the report back ran out of memory, which the font action checks before
   * use.
   */
  private JTextArea ta;

  /**
   * Used both for the text area and for printing; set from the PRINT_FONT property or replaced
   * through the font chooser.
   */
  private Font printerFont = null;

  /**
   * Column start positions in characters, built by setColumnWidths; stays null if the report
   * failed or was cancelled, and printString then draws every field at the left offset.
   */
  private int[] columnWidths = null;

  /**
   * The menu labels double as the action commands that actionPerformed compares against.
   */
  private static final String selectFontLabel = "Select Font";
  private static final String saveAsLabel = "Save As...";
  private static final String quitLabel = "Quit";
  private static final String printLabel = "Print";

  // Test code... - main
  public static void main(String args[]) {
    // Stand-alone demo that shows a TestReport and exits the JVM when the window is closed.
    ReportViewer rep = new ReportViewer("Test Report", new TestReport());
    rep.pack();
    rep.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { System.exit(0); }
    });
    rep.setSize(1100, 500);
    rep.setLocation(100, 300);
    rep.setVisible(true);
  }

  /** Sets the column start position */
  private void setColumnWidths(int[] c) {
    // Each entry is a running total of widths plus two separator characters, so entry i is where
    // column i+1 begins; printString starts its column index at -1, so the first field gets no
    // column offset. Example: c = {5, 3} gives {7, 12}, putting field two 7 characters and field
    // three 12 characters past the margin.
    columnWidths = new int[c.length];
    int total = 0;
    for (int i = 0 ; i < c.length; i++) {
      total = total + c[i] + 2;
      columnWidths[i] = total;
    }
  }

  /** Constructor
   * @param title Title displayed in the borders
   * @param rep Report to display
   */
  public ReportViewer(String title, Report rep) {
    super(title);
    Random rnd = new Random();
    // Create a temporary file (rather than trying to display in memory)
    fileName = new String("/tmp/dfsreport" + rnd.nextInt());
    String errorString = null;
    boolean reportCancelled = false;
    String tmpString = null;

    // Set the print font
    DFSDataModel.getDataModel();
    // PRINT_FONT is read as "name:size", so "Monospaced:9" becomes a plain 9-point Monospaced
    // font; without the property a 5-point Dialog font is used.
    if ((tmpString = PropertyDB.getInstance().getProperty("PRINT_FONT")) != null) {
      int colonPost = tmpString.indexOf(':');
      printerFont =
        new Font(tmpString.substring(0, colonPost), Font.PLAIN,
          Integer.parseInt(tmpString.substring(colonPost+1,
            tmpString.length())));
    } else {
      printerFont = new Font("Dialog", Font.PLAIN, 5);
    }
    try {
      // open a temp file to store the formatted output rather than
      // trying to read parts into memory
      fileName = Files.createTempFile("dfsreport", null).toString();
      // The name from createTempFile replaces the one built above, and this is the file every
      // later action reads.
      FileWriter fw = new FileWriter(fileName);
      // The writer auto-flushes, so each println reaches the file as the report is produced.
      PrintWriter pw = new PrintWriter(fw, true);
      rep.setPrintWriter(pw);
      // The runner carries the report and the dialog shows progress; once run() returns,
      // cancelSelected and reportStatus decide which message, if any, is shown.
      ReportRunner runner = new ReportRunner(rep);
      ReportDialog runReport =
        new ReportDialog(this, "Report", "Generating Report...", true, runner);
      runReport.run();
      reportCancelled = runReport.cancelSelected();
      if (reportCancelled) {
        errorString = new String("Report cancelled.");
        pw.close();
      } else {
        // On failure the column widths stay unset, but whatever output was written is still kept
        // and displayed below.
        if (!runner.reportStatus()) {
          errorString = new String("Error generating report.");
        } else {
          // report OK - get column widths
          setColumnWidths(rep.getColumnWidths());
        }
        pw.flush();
        pw.close();
      }
    } catch (IOException e) {
      errorString =
        new String("Error generating report: " + e.toString());
    }
    // The message is shown, yet the file is still read back below, so partial output remains
    // visible after a cancel or an error.
    if (errorString != null) {
      JOptionPane.showMessageDialog(this, errorString);
    }
    try {
      // Read back the file from the temp store
      BufferedReader in = new BufferedReader(new FileReader(fileName));
      StringBuffer text = new StringBuffer();
      String s = "";

      // create a JTextArea to display the contents of the report
      while ((s = in.readLine()) != null) {
        // Each line is prefixed with a newline, so the text area starts with one empty line.
        text.append("\n"+s);
      }
      in.close();
      ta = new JTextArea(text.toString());
      ta.setFont(printerFont);
      ta.setEditable(false);
      getContentPane().add(new JScrollPane(ta));
    } catch (OutOfMemoryError e) {
      JOptionPane.showMessageDialog(this, "Error reading file: "
        + fileName + "\n the file is too large for display.");
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this, "Error reading file: " + fileName);
    }
    setupMenu();
  }

  /** Sets up the menu bar for the dialog */
  private void setupMenu() {
    // Every item reports to this frame's actionPerformed, and its label is the command it
    // dispatches on.
    MenuBar mb = new MenuBar();

    Menu fileMenu = new Menu("File");
    MenuItem printMenuItem = new MenuItem(printLabel);
    printMenuItem.addActionListener(this);
    fileMenu.add(printMenuItem);
    MenuItem saveAsMenuItem = new MenuItem(saveAsLabel);
    saveAsMenuItem.addActionListener(this);
    fileMenu.add(saveAsMenuItem);
    MenuItem quitMenuItem = new MenuItem(quitLabel);
    quitMenuItem.addActionListener(this);
    fileMenu.add(quitMenuItem);
    mb.add(fileMenu);

    Menu fontMenu = new Menu("Options");
    MenuItem fontItem = new MenuItem(selectFontLabel);
    fontItem.addActionListener(this);
    fontMenu.add(fontItem);
    mb.add(fontMenu);

    setMenuBar(mb);
  }

  // Interface method
  public void actionPerformed(ActionEvent event) {
    // Quit deletes the temporary file and hides the window; a failed delete, including one refused
    // with a SecurityException, is reported with the file path.
    if (event.getActionCommand() == quitLabel) {
      // delete the temp file
      File f = new File(fileName);
      boolean deleted = true;
      try {
        deleted = f.delete();
      } catch (SecurityException e) {
        deleted = false;
      }
      if (!deleted) {
        JOptionPane.showMessageDialog(this,
          "Failed to delete temporary report file:\n" + fileName);
      }
      this.setVisible(false);
    } else if (event.getActionCommand() == saveAsLabel) {
      // A cancelled chooser leaves selectedFile null so nothing is written; the success message
      // appears only when saveFile returns true.
      JFileChooser fc = new SwingFileChooser();
      fc.setDialogTitle("Enter report file name");
      fc.setDialogType(JFileChooser.SAVE_DIALOG);
      fc.setMultiSelectionEnabled(false);
      String selectedFile = null;
      if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        selectedFile = fc.getSelectedFile().getPath();
      }
      if (selectedFile != null && saveFile(selectedFile)) {
        JOptionPane.showMessageDialog(this,
          "Report saved to: " + selectedFile);

      }
    } else if (event.getActionCommand() == printLabel) {
      // Defaults are landscape and a fixed printer name; PRINT_ORIENTATION of exactly "p" selects
      // portrait, any other value landscape, and PRINTER_NAME overrides the printer.
      Properties p = new Properties();
      String orientPrint = new String("landscape");
      String printerName = new String("ppbla3");
      String tmpPrint = null;
      DFSDataModel.getDataModel();
      if ((tmpPrint = PropertyDB.getInstance().getProperty("PRINT_ORIENTATION")) != null) {
        if (tmpPrint.equals("p")) {
          orientPrint = "portrait";
        } else {
          orientPrint = "landscape";
        }
      }
      if ((tmpPrint = PropertyDB.getInstance().getProperty("PRINTER_NAME")) != null) {
        printerName = tmpPrint;
      }
      p.put("awt.print.numCopies", "1");
      p.put("awt.print.paperSize", "A4");
      p.put("awt.print.destination", "printer");
      p.put("awt.print.orientation", orientPrint);
      p.put("awt.print.printer", printerName);
      // getPrintJob returns null when the user cancels the print dialog, and then nothing is
      // printed.
      java.awt.PrintJob pjob =
        this.getToolkit().getPrintJob(this, "Fits File Report", p);
      if (pjob != null) {
        java.awt.Graphics pg = pjob.getGraphics();
        if (pg != null) {
          pg.setFont(printerFont);
          // Line height is ascent plus descent without leading, and every horizontal position is a
          // character count times the width of 'X', so the layout assumes a fixed-width font.
          int lineHeight = pg.getFontMetrics().getAscent() +
                           pg.getFontMetrics().getDescent();
          int charWidth = pg.getFontMetrics().charWidth('X');
          try {
            // read in the temp file and write it to the printer
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            String s = "";
            // lines counts rows from the page top and row n has its baseline at n times
            // lineHeight; the first page starts after two blank rows and carries no page header.
            int lines = 2;
            int linesPrinted;
            int pageNum = 1;
            // allow for headers/footers
            int height = (int)pjob.getPageDimension().height;
            // One character width is held back as a right margin.
            int pageWidth = (int)pjob.getPageDimension().width - charWidth;
            while ((s = in.readLine()) != null) {
              lines++;
              // A page break happens once the next row plus four rows of bottom margin would
              // exceed the page height. Example: lineHeight 10 and height 842 break when lines
              // reaches 81, so the first page holds rows 3 to 80.
              if (((lines + 4) * lineHeight) > height) {
                pageNum++;
                // Disposing the graphics ends the page and getGraphics opens the next, so the font
                // must be set again.
                pg.dispose();
                pg = pjob.getGraphics();
                pg.setFont(printerFont);
                // Later pages carry the page number on row 4 and start the report text on row 6.
                lines = 6;
                printString("Page: " + pageNum, pg, 4 * lineHeight, charWidth,
                  lineHeight, pageWidth, -1);
              }
              linesPrinted =
                printString(s, pg, lines * lineHeight, charWidth, lineHeight,
                  pageWidth, -1);
              // printString returns how many rows a wrapped line used, so the extra rows are added
              // to keep the next line below them.
              lines = lines + linesPrinted - 1;
            }
            in.close();
          } catch (IOException e) {
            JOptionPane.showMessageDialog(this,
              "Error reading file: " + fileName);
          }
          // Disposing ends the last page, and the job is ended even when reading failed.
          pg.dispose();
        }
        pjob.end();
      }
    } else if (event.getActionCommand() == selectFontLabel) {
      // The chosen font replaces printerFont for the screen and for later prints; the PRINT_FONT
      // property is not changed.
      FontChooser fc = new FontChooser(printerFont);
      if (JOptionPane.showConfirmDialog(this, fc, "Edit fonts",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) ==
          JOptionPane.OK_OPTION) {
        printerFont = fc.getNewFont();
        if (ta != null) {
          ta.setFont(printerFont);
          ta.repaint();
        }
      }
    }
  }

  /** Prints a line */
  private int printString(String s, java.awt.Graphics pg, int height,
    int width, int lineHeight, int pageWidth, int colIndex)
  {
    // Rows used by this line; it grows only through wrapping.
    int rc = 1;
    int fromIndex = 0;
    int toIndex = 0;
    // Each pass takes the text up to the next tab as one field and then advances colIndex, so
    // fields land at successive column starts; the last field runs to the end of the string.
    do {
      // Loop through the string, field by field
      toIndex = s.indexOf('\t', fromIndex);
      String field;
      try {
        if (toIndex == -1) {
          field = s.substring(fromIndex);
        } else {
          field = s.substring(fromIndex, toIndex);
        }
      } catch (StringIndexOutOfBoundsException e) {
        // this should never happen
        field = null;
      }
      if (field != null) {
        // Fields start 30 units from the left edge plus their column start times the character
        // width; an index outside columnWidths, including the initial -1, adds nothing.
        int offset = 30;
        if (colIndex >= 0 && columnWidths != null && colIndex < columnWidths.length) {
          // add column widths to offset
          offset = offset + (columnWidths[colIndex] * width);
        }
        // check if there is room to print the string
        if ((offset + (field.length() * width)) > pageWidth) {
          // A field that would pass pageWidth is cut at the last space among the characters that
          // fit, and the rest of the whole line, later fields included, is printed one row lower
          // in the same column.
          String toBePrinted = null;
          // Reduce the string
          int lastSpaceInField = (pageWidth - offset) / width;
          // The number of characters that fit is capped at the field's last index.
          if (lastSpaceInField >= field.length()) {
            lastSpaceInField = field.length() - 1;
          }
          int endOfField = lastSpaceInField;
          // search for last space in the string
          while (lastSpaceInField > 0 && field.charAt(lastSpaceInField) != ' ') {
            lastSpaceInField--;
          }
          int restStart = lastSpaceInField + 1;
          // With no space found the field is cut hard at the fitting length, at least one
          // character, and the rest starts right there instead of after a skipped space.
          if (lastSpaceInField == 0) {
            lastSpaceInField = Math.max(endOfField, 1);
            restStart = lastSpaceInField;
          }
          // Example: "hello world" at offset 430 with character width 10 and pageWidth 500 fits 7
          // characters; searching back from index 7 finds the space at 5, so "hello" is drawn and
          // "world" continues on the next row, giving a return of 2.
          toBePrinted = field.substring(0, lastSpaceInField);
          pg.drawString(toBePrinted, offset, height);
          if (restStart != field.length()) {
            // rest of string
            String remainder = s.substring(fromIndex + restStart);
            // The remainder is cut from the full line, so the recursive call's own tab splitting
            // goes on with the remaining fields.
            rc = rc + printString(remainder, pg, height+lineHeight, width,
              lineHeight, pageWidth, colIndex);
          }
          // Returning here means fields after a wrapped one are printed only by the recursive
          // call.
          return rc;
        } else {
          pg.drawString(field, offset, height);
        }
      }
      // After the last field toIndex is -1, so fromIndex becomes 0 but the loop then ends.
      fromIndex = toIndex + 1;
      colIndex++;
    } while (toIndex != -1);
    return rc;
  }

  /** Gets the column start positions from first line */
  private int[] setupColumns(String s, FontMetrics fm) {
    int[] columns = null;
    int nCols = 1;
    for (int i = 0; i < s.length() ; i++) {
      if (s.charAt(i) == '\t') {
        nCols++;
      }
    }
    columns = new int[nCols];
    int from = 0;
    int colIndex = 0;
    int total = 0;

    for (int i = 0; i < s.length() ; i++) {
      if (s.charAt(i) == '\t') {
        int columnWidth = fm.stringWidth("X") * (i - from);
        columns[colIndex] = total + columnWidth;
        total = total + columnWidth;
        colIndex++;
        from = i;
      }
    }
    return columns;
  }

  /** Writes the report to a named file */
  boolean saveFile(String name) {
    // Copies the temporary report line by line into the named file, replacing its contents, with
    // println writing the platform line separator; returns false for a null name or after showing
    // an IOException.
    boolean rc = true;
    if (name == null) return false;
    PrintWriter pw = null;
    BufferedReader br = null;
    try {
      // open the named file
      FileWriter fw = new FileWriter(name);
      pw = new PrintWriter(fw);

      FileReader fr = new FileReader(fileName);
      br = new BufferedReader(fr);
      // read in a file and dump to the specified file
      String s = br.readLine();
      while (s != null) {
        pw.println(s);
        s = br.readLine();
      }
      pw.flush();
      pw.close();
    } catch (IOException e) {
      rc = false;
      JOptionPane.showMessageDialog(this, "Error saving report: "
        + e.toString());
    } finally {
      if (pw != null) {
        pw.close();
      }
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
          // nothing more to do
        }
      }
    }
    return rc;
  }
}
