/*
 * Holds a two-column Swing table model of keyword names and their report labels, kept in two
 * parallel vectors that every row operation changes in step. readFile parses a text file with one
 * keyword per line: the name, then an optional label after the first space. Names are upper-cased
 * and kept only if Keyword.validName accepts them; writeFile writes the rows back in the same
 * format. Cell edits, inserts and removals set an edited flag, which the constructors clear and
 * which afterwards only resetEditFlag clears. The path passed to readFile(String) or
 * writeFile(String) is stored, so later calls without arguments reuse it.
 */
package org.renvivel.gasgano.gui;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.renvivel.gasgano.keyword.Keyword;

public class KeywordTable extends AbstractTableModel
    {
    /**
     * Both vectors are kept the same size, because row r is the pair of element r from each;
     * getRowCount counts only index 0.
     */
    private Vector[] keywords = new Vector[2];	/* keywords[0] is a list of
						   keywords
						   keywords[1] is a list of
						   their labels */
    private static String[] columnNames = { "Keyword Name",
                                            "Report Label"};
    private String			tablePath = null;
    /**
     * Set by setValueAt, removeRow and insertRow, and cleared only by resetEditFlag.
     */
    private boolean			edited = false;
    private static final int	COLUMN_COUNT = 2;

    /* Create keyword table from a file */
    public KeywordTable(final String filePath)
        {
        tablePath = filePath;
        keywords[0] = new Vector();
        keywords[1] = new Vector();

        // Unless filePath is null, readFile leaves at least one blank row even when the file
        // cannot be read, so the table does not start empty.
        readFile();

        // The blank row that readFile may insert sets the edited flag, so it is cleared here and a
        // freshly loaded table counts as unedited.
        resetEditFlag();
        }

    /* Create a empty keyword table */
    public KeywordTable()
        {
        tablePath = null;
        keywords[0] = new Vector();
        keywords[1] = new Vector();

        // The empty table starts with one blank row to type into; the flag that insertRow sets is
        // cleared next.
        insertRow(0);

        resetEditFlag();
        }

    /* Return the fully qualified keyword names */
    public Vector getKeywordList()
        {
        return keywords[0];
        }

    /* Return the report labels of the keywords */
    public Vector getKeywordLabelList()
        {
        return keywords[1];
        }

    public String getColumnName(int c)
        {
        return columnNames[c];
        }

    /* Return the path to the file containing the keyword list */
    public String getTablePath()
        {
        return tablePath;
        }

    public int getColumnCount()
        {
        return COLUMN_COUNT;
        }

    public int getRowCount()
        {
        return keywords[0].size();
        }

    public Object getValueAt(int r, int c)
        {
        Vector		col = null;
        String		rc = null;

        // c must be 0 or 1. A row past the end yields an empty string instead of an exception.
        col = keywords[c];
        if (col != null)
            {
            try
                {
                rc = (String)col.elementAt(r);
                }
            catch (ArrayIndexOutOfBoundsException e)
                {
                rc = new String("");
                }
            }

        if (rc == null)
            rc = new String("");

        return rc;
        }

    public int getColumnWidth(int column)
        {
        return 30;
        }

    public boolean isCellEditable(int r, int c)
        {
        return true;
        }

    /* Set the path to the file containing the keywords you want to load */
    public boolean readFile(final String path)
        {
        // The path is stored even if reading fails, so a later writeFile() targets it.
        tablePath = path;

        return readFile();
        }

    /* Read the initialized file */
    public boolean readFile()
        {
        if (tablePath == null)
            return false;

        boolean	rc = true;

        // The old contents are cleared before the file is opened, so a file that cannot be opened
        // leaves only the blank row added below.
        keywords[0].removeAllElements();
        keywords[1].removeAllElements();
        BufferedReader in = null;
        try
            {
            String	s = null;
            in = new BufferedReader(new FileReader(tablePath));
            while ((s = in.readLine()) != null)
                {
                int		separator = -1;
                String	keywordName = null;
                String	reportName = null;

                s = s.trim();
                // Example: "  det.win.nx  Window X  " trims to "det.win.nx  Window X", the
                // separator is found at 10, the name becomes "det.win.nx" and the trimmed label
                // "Window X".
                separator = s.indexOf(' ');
                if (separator == -1)
                    {
                    keywordName = s;
                    reportName = new String("");
                    }
                else
                    {
                    try
                        {
                        keywordName = s.substring(0, separator);
                        reportName = s.substring(separator, s.length());
                        reportName = reportName.trim();
                        }
                    catch (StringIndexOutOfBoundsException e)
                        {
                        keywordName = s;
                        reportName = new String("");
                        }

                    }

                // A name that validName rejects is dropped, but reading goes on; rc then reports
                // that at least one line was rejected.
                keywordName = keywordName.toUpperCase();
                if (Keyword.validName(keywordName))
                    {
                    keywords[0].addElement(keywordName);
                    keywords[1].addElement(reportName);
                    }
                else
                    rc = false;
                }
            }
        catch (IOException e)
            {
            rc = false;
            }
        finally
            {
            if (in != null)
                {
                try
                    {
                    in.close();
                    }
                catch (IOException e)
                    {
                    /* Do nothing */
                    }
                }
            }

        // Keeps at least one row so the editor always has a row to show; this insert also sets the
        // edited flag.
        if (keywords[0].size() == 0)
            insertRow(0);

        fireTableDataChanged();

        return rc;
        }

    /* Set the path to the file containing the keywords you want to save */
    public boolean writeFile(final String path)
        {
        tablePath = path;

        return writeFile();
        }

    /* Write the initialized file */
    public boolean writeFile()
        {
        // With no path set, nothing is written and success is reported.
        if (tablePath == null)
            return true;

        boolean rc = true;

        try
            {
            FileWriter fw = new FileWriter(tablePath);
            PrintWriter pw = new PrintWriter(fw, true);

            int len = keywords[0].size();
            for (int i = 0; i < len; i++)
                {
                String keywordName = (String)keywords[0].elementAt(i);
                String reportName = (String)keywords[1].elementAt(i);
                // Rows with an empty name, such as the blank placeholder row, are skipped.
                if (keywordName != null && keywordName.length() != 0)
                    {
                    if (reportName == null)
                        {
                        pw.println(keywordName);
                        }
                    else
                        {
                        // An empty label is written as the name followed by a single space, which
                        // readFile trims away again.
                        pw.println(keywordName + " " + reportName);
                        }
                    }
                }
            pw.flush();
            pw.close();
            }
        catch (IOException e)
            {
            rc = false;
            }

        return rc;
        }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
        edited = true;

        Vector col = null;

        String val = (String)aValue;

        // Keyword names are normalised as readFile does, and inner spaces become dots: " det win "
        // trims to "det win", upper-cases to "DET WIN" and becomes "DET.WIN".
        if (columnIndex == 0)
            {
            val = val.trim();
            val = val.toUpperCase();
            val = val.replace(' ', '.');
            }

        col = keywords[columnIndex];

        if (col != null)
            {
            col.setElementAt(val, rowIndex);
            fireTableDataChanged();
            }
        }

    public void removeRow(int rowNum)
        {
        // The flag is set before the removal is tried, so an out-of-range row leaves the table
        // unchanged but still marked edited.
        edited = true;

        try
            {
            keywords[0].removeElementAt(rowNum);
            keywords[1].removeElementAt(rowNum);
            fireTableDataChanged();
            }
        catch (ArrayIndexOutOfBoundsException e)
            {
            /* Do nothing */
            }
        }

    public void insertRow(int rowNum)
        {
        edited = true;

        keywords[0].insertElementAt("", rowNum);
        keywords[1].insertElementAt("", rowNum);
        fireTableDataChanged();
        }

    public boolean isEdited()
        {
        return edited;
        }

    public void resetEditFlag()
        {
        edited = false;
        }
    }
