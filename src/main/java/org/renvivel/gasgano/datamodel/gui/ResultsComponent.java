package org.renvivel.gasgano.datamodel.gui;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.filesystem.FitsFile;
import org.renvivel.gasgano.gui.GUIUtils;

/**
 * Leaf node of the results tree, distinguishing leaf-nodes with data
 * from those without.  Isolates knowledge of
 * tree rendering/display to this class and <code>ResultsContainer</code>
 * without the need for these call to have knowledge of the actual data
 * model.
 */

public class ResultsComponent {

  private DBOBComponent dbComp;
  private KeywordContainerOBComponent fileComp;
  private static JLabel rawLabel = new JLabel(new ImageIcon(ResultsComponent.class.getResource(GUIUtils.rawGif)), JLabel.CENTER);
  private String id;
  private Object father;





  /**
   * Constructor takes the id of the file to which this
   * <code>ResultsComponent</code> corresponds; the file is looked up by
   * the id with a ".fits" extension.
   */
  public ResultsComponent( String id ) 
  {
    this.id = id;
    DFSDataModel dm = DFSDataModel.getDataModel();
    // The component is looked up by id plus ".fits". fileComp is null when no such file exists,
    // and the getters below fall back for that case.
    fileComp = (KeywordContainerOBComponent)dm.getObComponentByFilesystemBaseName(id + ".fits");
  }





  /**
   * Used to set the containing <code>ResultsContainer</code>.
   */
  public void setFather( Object father )
  {
    this.father = father;
  }





  /**
   * See <code>setFather( Object father )</code>
   */
  public Object getFather()
  {
    return father;
  }








  /**
   * Returns the ID of this component, the base name of the FITS file it
   * corresponds to.
   */
  public String toString()
  {
    return id;
  }
  
  
  
  public String getId()
  {
    return toString();
  }





  /**
   * Returns a component that the Swing JTree knows how to draw.
   * The chosen component is completed set to the current tree cell, 
   * although the tree is also responsible for highlighting the current
   * selections.  Components inside a label container are displayed in orange.
   */
  public JComponent getTreeCellComponent()
  {
    JLabel label = null;
    
    // This is the one shared label, not a new one. Every call overwrites the text and colour it
    // shows.
    label=rawLabel;
    
    Color userColor = GUIUtils.dataBaseColor;
    if (getFather() != null)
    {
      if (getFather() instanceof ResultsContainer)
      {
        if (((ResultsContainer)getFather()).isLabel())
	{
	  // Frames directly inside a label folder are drawn in orange. All other frames use the
	  // database colour.
	  userColor = new Color(1.0f,0.5f,0.1f);
	}
      }
    }
    label.setText(toString());
    label.setForeground(userColor);
    return label;
  }





  /**
   * Returns display data taken from the header of this file.  This consists
   * of data stored in certain cards of the primary header unit.
   */
  public String []  getDisplayData() {
    if (fileComp != null)
      return fileComp.getDisplayData();
    // Three placeholders are returned when the file was not found.
    String [] str = {"Not Found","Not Found","Not Found"};
    return str;
  }





  /**
   * Returns a component that displays this leaf file, or null if the
   * file was not found.
   */
  public JComponent getDisplayComponent()
  {
    // Returns null when the file was not found, so callers must check.
    FitsFileDisplay fileDisplay=null;
    if (fileComp!= null)
    {
      FitsFile file = (FitsFile)fileComp.getSourceFile();
      // the header is loaded here if necessary and freed again afterwards
      boolean headerRead = !file.headerInMemory();
      if (headerRead && file.readFitsHeaderAndExtensions(FitsFileDisplay.isShowExtensions()) == 1)
        return null;
      String title = toString() + " " + fileComp.getClassification();
      fileDisplay = new FitsFileDisplay(title,
                                        new FitsTableModel(file));
      if (headerRead)
        file.freeHeaderMemory();
    }
    return fileDisplay;
  }
}
