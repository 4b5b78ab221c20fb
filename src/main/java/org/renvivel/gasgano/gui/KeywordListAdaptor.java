package org.renvivel.gasgano.gui;

import java.util.List;

import org.renvivel.gasgano.keyword.Keyword;

/**
 * <p>Title: KeywordListAdaptor </p>
 * <p>Description: Interface for accessing the KeywordListEditor table.</p>
 */

public class KeywordListAdaptor extends ListAdaptor {

  public KeywordListAdaptor(List d, String t, boolean minOneRow) {
      super(d,t,"");
  }

  /**
   * Determine if the value aValue in table cell specified with
   * row and column is a valid keyword name.
   * @return boolean true if the value is valid
   */
  public boolean validCellValue(Object aValue, int row,
                                int column) {
    // Only the value is checked; row and column are ignored, so every cell follows the same name
    // rule. A value that is not a String throws ClassCastException.
    return Keyword.validName((String)aValue);
  }
}
