package org.renvivel.gasgano.datamodel.gui;

import java.awt.Color;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.renvivel.gasgano.gui.GUIUtils;
import org.renvivel.gasgano.tools.SortedHashtable;

/**
 * A folder structure for holding leaf nodes or other folders.
 * The instance can be labeled with a description
 * to distinguish it from other folders.<p>Aggregates several
 * <code>ResultsContainer</code> inside to provide for folders within
 * folders and can also aggregate a set of <code>ResultsComponent</code> 
 * leafs.  The <code>ResultsContainer</code> has an "a" "l" or "r"
 * type, where "a" stands for assoc-folder - a folder for just arranging
 * other folders and their descendants, "l" an assoc label with a
 * description distinguishing itself from other folders, "r" a
 * reference level.
 */

public class ResultsContainer {

  private ResultsContainer father;
  private int filesCount;
  private String desc;
  private SortedHashtable frames;
  private SortedHashtable labels;
  /**
   * The no-argument constructor keeps type 'a' and leaves desc null.
   */
  private char containerType = 'a';





  /**
   * Default constructor.  Initializes two table instances for
   * aggregation of <code>ResultsContainer</code>s and
   * <code>ResultsComponent</code>s.
   */
  public ResultsContainer()
  {
    frames = new SortedHashtable();
    labels = new SortedHashtable();
  }





  /**
   * Constructor with a folder type and assoc label.
   * The folder type can be "a" "l" or "r".  A "l" or "r" type needs to
   * supply a label description to be displayed in the folder name.
   */
  public ResultsContainer( char type, String desc )
  {
    frames = new SortedHashtable();
    labels = new SortedHashtable();
    // For 'l' and 'r' types the description is the folder name shown in the tree.
    setDescription(desc);
    containerType = type;
  }





  /**
   * Each instance contains object for its parent in the containment
   * hierarchy.  Setting the father to null breaks the link between
   * parent and child.
   */
  public void setFather( ResultsContainer rcont )
  {
    father = rcont;
  }





  /**
   * Method for returning the parent in containment hierarchy.
   * See <code>setFather( ResultsContainer rcont )</code> for a 
   * description of hierarchy.
   */
  public ResultsContainer getFather()
  {
    return father;
  }



  public int getLabelsCount()
  {
    return labels.size();
  }



  /**
   * Returns a <code>ResultsContainer</code> instance from the sub-labels
   * currently in the folder.
   * Leaf nodes are wrapped and accessed by the <code>getFrameAt( int i )</code>
   * member.
   */
  public ResultsContainer getLabelAt( int i )
  {
    return (ResultsContainer)labels.elementAt(i);
  }





  /**
   * Returns a position for specified <code>ResultsContainer</code>
   * instance in the folder.
   */
  public int getIndexOfLabel( ResultsContainer element )
  {
    return labels.indexOf(element);
  }



  public SortedHashtable getLabelsSet()
  {
    return labels;
  }



  public ResultsContainer findLabel( String labelName )
  {
    return findLabel(labels,labelName);
  }



  /**
   * Method for locating an element in the folder hierarchy by name.
   * Returns the element or <code>null</code> if non-existent.
   */
  public ResultsContainer findLabel( SortedHashtable set, String labelName )
  {
    return (ResultsContainer)set.get(labelName);
  }





  /**
   * Tabs become spaces and surrounding whitespace is trimmed, so "\tBias " is stored under "Bias".
   * An existing label with the same name is returned unchanged, so duplicates are never added. New
   * labels are type 'l' with this folder as father.
   */
  private ResultsContainer addLabel( SortedHashtable set, String lab )
  {
    // replace tabs and trim surrounding whitespace before you add
    String str = lab.replace('\t',' ');
    if ((str.trim()).length() < str.length())
      str = str.trim();
    ResultsContainer rc = findLabel(set,str);
    if (rc == null)
    {
      rc = new ResultsContainer('l',str);
      set.put(str,rc);
      rc.setFather((ResultsContainer)this);
    }
    return rc;
  }




  /**
   * Constructs an empty <code>ResultsContainer</code> instance and
   * insures one in the set position (if it doesn't already exist).
   * Returns instance existing or created.
   */
  public ResultsContainer addLabel( String lab )
  {
    return addLabel(labels,lab);
  }





  /**
   * Removes the given folder and breaks its link to this parent.
   */
  public void removeLabel( ResultsContainer rcont )
  {
    rcont.setFather(null);
    labels.remove(rcont.toString());
  }





  /**
   * Returns a count of frames contained in this folder.  Does not include
   * sub-folders.
   */
  public int getFramesCount()
  {
    return frames.size();
  }





  /**
   * Returns a frame node specified by the given integer index.
   */
  public ResultsComponent getFrameAt( int i )
  {
    return (ResultsComponent)frames.elementAt(i);
  }





  /**
   * Method returns the index location of the given frame.
   */
  public int getIndexOfFrame( ResultsComponent rc )
  {
    return frames.indexOf(rc);
  }



  public SortedHashtable getFramesSet()
  {
    return frames;
  }



  public ResultsComponent findFrame( String frameName )
  {
    return findFrame(frames,frameName);
  }



  /**
   * Finds a frame in the given set.  Returns the
   * <code>ResultsComponent</code> object or <code>null</code> if not found.
   */
  public ResultsComponent findFrame( SortedHashtable set, String strName )
  {
    return (ResultsComponent)set.get(strName);
  }

  private void addFrame( SortedHashtable set, String frameName )
  {
    ResultsComponent rc = null;

    // replace tabs and trim surrounding whitespace before you add
    String str = frameName.replace('\t',' ');
    // Same name rules as addLabel. A duplicate name is ignored silently, and the existing frame is
    // kept.
    if ((str.trim()).length() < str.length())
      str = str.trim();
    if (findFrame(set,str) == null)
    {
      rc = new ResultsComponent(str);
      set.put(str,rc);
      rc.setFather((ResultsContainer)this);
    }
  }



  /**
   * @param frameName relative to the current ResultsContainer
   */
  public void addFrame( String frameName )
  {
    addFrame(frames,frameName);
  }



  /**
   * Removes the frame corresponding to the given name.
   */
  public void removeFrame( String s )
  {
    // The name must be the stored form, with tabs replaced and whitespace trimmed. The removed
    // frame's father link is not cleared.
    frames.remove(s);
  }






  /**
   * Returns a boolean indication of whether or not the current level is
   * a reference level or not.
   */
  public boolean isReference() 
  {
    if (containerType == 'r')
      return true;
    return false;
  }





  /**
   * Returns a boolean indication of whether or not this level represents
   * a label level or not.
   */
  public boolean isLabel()
  {
    if (containerType == 'l')
      return true;
    return false;
  }





  /**
   * Method for setting the description of this level.
   */
  public void setDescription( String desc )
  {
    this.desc = desc;
  }





  /**
   * Returns the label set on this <code>ResultsContainer</code>.
   */
  public String toString()
  {
    return desc;
  }

  /**
   * Uses the Object identity string of class name and hash, not the description returned by
   * toString.
   */
  public String getId()
  {
    return super.toString();
  }







  /**
   * Returns a combined table of the <code>frames</code> and 
   * <code>labels</code> tables.
   */
  public SortedHashtable getDescendants()
  {
    // Builds a new table holding the same frame and label objects, keyed by name. Frames are put
    // first, then labels.
    Enumeration keys;
    Object key;
    SortedHashtable table = new SortedHashtable();
    for (keys = frames.keys(); keys.hasMoreElements();)
    {
      key = keys.nextElement();
      table.put(key,frames.get(key));
    }
    for (keys = labels.keys(); keys.hasMoreElements();)
    {
      key = keys.nextElement();
      table.put(key,labels.get(key));
    }
    return table;
  }






  /**
   * Returns a Component the Swing JTree knows how to render.
   */
  public JComponent getTreeCellComponent() {
    // A new label is built on each call, unlike ResultsComponent, which reuses a shared one.
    // Reference folders are drawn in red and all other folders in black.
    JLabel lab = new JLabel();
    lab.setIcon(GUIUtils.defaultLabel.getIcon());
    lab.setText(new String(toString()));
    if (isReference())
      lab.setForeground(Color.red);
    else
      lab.setForeground(Color.black);
    return lab;
  }
}
