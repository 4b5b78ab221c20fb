/*
 * Shows a FITS header, and any extension blocks held in memory, as a read-only table of keyword,
 * value and extension number. Rows run header first, then each extension in order, numbered 0 for
 * the header and i+1 for extension i. When filtered, each section lists the filter's keyword names
 * looked up by name, and each extension also keeps its own first keyword ahead of them. Row count,
 * start rows and cell lookup all derive from getExtensionStartRow and getExtensionSize, so they
 * change together with the filtered flag.
 */
package org.renvivel.gasgano.datamodel.gui;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.renvivel.gasgano.datamodel.filesystem.FitsExtKeywordBlock;
import org.renvivel.gasgano.datamodel.filesystem.FitsFile;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordBlock;

/**
 *  A table model implementation that works together with a fitsfile model
 *  object.
 */
public class FitsTableModel extends AbstractTableModel {

    private String pathString;
    private DBOBComponent dComp;
    private Vector keywordList;
    private boolean filtered = false;
    private KeywordBlock header;
    /**
     * Stays null when built from a DBOBComponent or when the file's extensions are not in memory;
     * every method then treats the table as header only.
     */
    private FitsExtKeywordBlock[] extensions;
    
    private static final String[] columns = new String[] {
        "Keyword", "Value", "Extension"};
    
    public FitsTableModel(FitsFile file) {
        
        header = file.getHeaderKeywordBlock();
        pathString = file.getPathString();
        keywordList = FitsFile.getKeywordFilter();
        
        if (file.extensionsInMemory()) {
            extensions = new FitsExtKeywordBlock[file.getExtensionCount()];
            for (int i = 0; i < extensions.length; i++) {
                extensions[i]  = file.getExtension(i);
            }
        }
    }

    /**
     *   Create a FitsTableModel around an OBComponent.
     */
    public FitsTableModel(DBOBComponent component) {
        
        dComp = component;
        header = component.getHeaderKeywordBlock();
        keywordList = DBOBComponent.getKeywordFilter();
        pathString = dComp.getId();
    }
    
    
    public String getFileName() {
        return pathString;
    }
    
    /**
     * Indexes outside the three columns give null.
     */
    public String getColumnName(int column) {
        String rc = null;
        if (column >=0 && column < columns.length) {
            rc = columns[column];
        }
        return rc;
    }
    
    public int getColumnCount() {
        return columns.length;
    }
    
    /**
     * Example: a header of 10 keywords and extensions of 5 and 7 give 22 rows unfiltered; with a
     * filter list of 3 names, 3 + 4 + 4 = 11.
     */
    public int getRowCount() {
        int rc = getExtensionStartRow();
        if (extensions != null) {
            for (int i = 0; i < extensions.length; i++) {
                rc += getExtensionSize( i );
            }
        }
        return rc;
    }
    
    private int getExtensionSize(int ext) {
        int rc;
        if (extensions == null || extensions.length <= ext || ext < 0) {
            rc = 0;
        } else {
            // A filtered extension shows its first keyword plus one row per filter name, hence the
            // extra row.
            if (isFiltered()) {
                rc = keywordList.size()+1;
            } else {
                rc = extensions[ext].size();
            }
        }
        return rc;
    }
    
    public void setFiltered(boolean filter) {
        if (filter) {
            // The list is reread from FitsFile on each switch-on, also for a DBOBComponent model;
            // with no list, filtering stays off. The event makes the table re-query the row count.
            keywordList = FitsFile.getKeywordFilter();
        }
        filtered = (keywordList != null) && filter;
        fireTableDataChanged();
    }
    
    public boolean isFiltered() {
        return filtered;
    }
    
    public Object getValueAt(int row, int column) {
        Object rc = null;
        int xsr = getExtensionStartRow();
        
        if (row < xsr || extensions == null) {
            if (!isFiltered()) {
                if (column == 2) {        // extension column
                    rc = new Integer(0);
                } else {
                    Keyword k = null;
                    k = header.getKeywordAt(row);
                    if (column == 0) {
                        rc = k.getName();
                    } else {
                        rc = k.getValue();
                    }
                }
            } else {
                // filtered and extra header column
                if (column == 2) {
                    rc = new Integer(0);
                } else {
                    // Filtered header row i shows the i-th filter name, with "<not found>" when
                    // the header lacks it.
                    String name = (String) keywordList.elementAt(row);
                    if (column == 0) {
                        rc = name;
                    } else {
                        Keyword k = header.getKeyword(name);
                        if (k == null) {
                            rc = "<not found>";
                        } else {
                            rc = k.getValue();
                        }
                    }
                }
            }
        } else {
            //extensions are present, find out which extension is addressed
            row -= xsr;
            // Subtract each extension's size until the row falls inside one. With the sizes above,
            // unfiltered, row 17 becomes 7, minus 5 gives 2: keyword 2 of extension 1, shown as
            // extension 2.
            for (int i = 0; i < extensions.length; i++) {
                if (row < getExtensionSize( i )) {
                    if (column == 2){     // column with the extension number
                        rc = new Integer(i+1);
                    } else {
                        // Later filtered rows use filter name row-1, because row 0 is the
                        // extension's own first keyword.
                        if ((row == 0) || !isFiltered()) {
                            Keyword k = extensions[i].getKeywordAt(row);
                            if (column == 0) {
                                rc = k.getName();
                            } else if (column == 1) {
                                rc = k.getValue();
                            }
                        } else {   // filtered
                            String name = (String) keywordList.elementAt(row-1);
                            if (column == 0) {
                                rc = name;
                            } else {
                                Keyword k = extensions[i].getKeyword(name);
                                if (k == null) {
                                    rc = "<not found>";
                                } else {
                                    rc = k.getValue();
                                }
                            }
                        }
                    }
                    break;
                } else {
                    row -= getExtensionSize(i);
                }
            }
        }
        return rc;
    }
    
    /**
     * -1 means no extensions are loaded; FitsFileDisplay then disables its extension selector.
     */
    public int getExtensionCount() {
        return extensions == null ? -1 : extensions.length;
    }
    
    public String getExtensionName( int x ) {
        String rc;
        
        if (extensions == null || x < 0 || x >= getExtensionCount() ) {
            rc = null;
        } else {
            rc = extensions[x].getName();
        }
        return rc;
    }
    
    private int getExtensionStartRow() {
        int rc;
        if (isFiltered()) {
            rc = keywordList.size();
        } else {
            rc = header.size();
        }
        return rc;
    }
    
    /**
     * -1 is the header at row 0 and out-of-range indexes give -1. Otherwise header rows plus all
     * earlier extension sizes: with the sizes above, extension 1 starts at 10 + 5 = 15.
     */
    public int getExtensionStartRow(int i) {
        int rc = -1;
        if (i == -1) {
            rc = 0;
        } else if (extensions == null || i < 0 || i >= extensions.length) {
            rc = -1;
        } else {
            rc = getExtensionStartRow();
            for (i--; i >= 0; i--)
                rc += getExtensionSize(i);
            
        }
        return rc;
    }
    
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
