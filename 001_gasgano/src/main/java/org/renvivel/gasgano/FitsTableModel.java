package org.renvivel.gasgano;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The FitsTableModel is used to display the keywords of a file as a table.
 * Each row holds one keyword, so getColumnCount will always return 2, for
 * the keyword and the keyword value.  When filtered, only the keywords of
 * the keyword filter are shown.
 */
public class FitsTableModel extends AbstractTableModel {
  private Vector data;
  private FitsFile fFile;
  private DBOBComponent dComp;
  private KeywordSet keySet;
  private Vector keywordList;
  private boolean filtered = false;

  public FitsTableModel(FitsFile fFile) {
    this.fFile = fFile;
    data = fFile.getVector();
    // The FitsFile is also read as a KeywordSet, which is used for filtered lookups.
    keySet = (KeywordSet)this.fFile;
    keywordList = FitsFile.getKeywordFilter();
  }

  public FitsTableModel(DBOBComponent dComp) {
    this.dComp = dComp;
    data = dComp.getVector();
    keySet = (KeywordSet)this.dComp;
    keywordList = DBOBComponent.getKeywordFilter();
  }

  /**
   * Gives the file path for a file and the id for a DBOBComponent.
   */
  public String getFileName() {
    if(fFile!=null)
      return fFile.getPathString();
    else
      return dComp.getId();
  }
    
  public String getColumnName(int col) {
    Keyword keyword=null;
    if(col==0) return "Keyword";
    else return "Value";
  }

  public int getColumnCount() {return 2;}

  public int getRowCount() {
    // In filtered mode there is one row per filter name, whether or not the keyword exists, so
    // missing keywords show "<not found>".
    if(isFiltered()) return keywordList.size();
    return data.size();
  }

  /**
   * Filtering stays off when there is no filter list. A full data change is fired because the row
   * count differs between the two modes.
   */
  public void setFiltered(boolean filter) {
    if(filter) keywordList = FitsFile.getKeywordFilter();
    filtered = (keywordList != null) && filter;
    fireTableDataChanged();
  }    

  public boolean isFiltered() { return filtered; }

  public Object getValueAt(int row, int col) {
    if(!isFiltered()) {   
      Keyword keyword=null;
      keyword = (Keyword)data.elementAt(row);

      if(col == 0) return keyword.getName();
      else return keyword.getValue();
    }
    else {
      String name = (String)keywordList.elementAt(row);
      if(col ==0 ) return name;
      else {
        Keyword keyword = keySet.getKeyword(name);
	if(keyword == null) return "<not found>";
	else return keyword.getValue();
      }
    }
  }

  public boolean isCellEditable(int row, int col) {return false;}
}
