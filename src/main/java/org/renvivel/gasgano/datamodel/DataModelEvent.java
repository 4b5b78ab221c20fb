package org.renvivel.gasgano.datamodel;

/**
 * A DataModelEvent is generated when the data model has been changed
 * in some way.
 */

public class DataModelEvent{

  /*
   * Constants identifying the type of event that has occurred.
   */
  public final static int UNKNOWN_EVENT           = -1;
  /**
   * DFSTextFileOBComponent reacts only to FILE_DELETED, FILE_ADDED and FILE_UPDATED.
   */
  public final static int FILE_DELETED            =  0;
  public final static int FILE_ADDED              =  1;
  public final static int FILE_UPDATED            =  2;
  public final static int PROGRAM_DELETED         =  3;
  public final static int PROGRAM_ADDED           =  4;
  public final static int OBSERVATION_DELETED     =  5;
  public final static int OBSERVATION_ADDED       =  6;
  public final static int DIRECTORY_DELETED       =  7;
  public final static int DIRECTORY_ADDED         =  8;
  public final static int TELESCOPE_DELETED       =  9;
  public final static int TELESCOPE_ADDED         =  10;
  public final static int INTERMEDIATE_DELETED    =  11;
  public final static int INTERMEDIATE_ADDED      =  12;

  /**
   * Default tree level, for events not tied to a particular level of the
   * tree.
   */
  public final static int TREE_GENERAL           =  -1;


  /**
   * The event type, one of the constants above.
   */
  private int eventType = UNKNOWN_EVENT;

  /**
   * This stays null when the one-argument constructor is used. DFSTextFileOBComponent compares it
   * by identity with itself to skip events it caused.
   */
  private Object affectedFile;

  /**
   * This can be set if the event effects a particular level in the object
   * browser tree.
   */
  private int treeLevel = TREE_GENERAL;


  /**
   * Create the event which has been fired, without an affected file.
   *
   * @param eventType This is the type of event that has been fired
   *                  see <Code>DataModelEvent</Code> for a list of acceptable
   *                  event types.
   */
  public DataModelEvent(int eventType){
    init(eventType, null);
  }



  /**
   * @param eventType The type of event that occurred (see this object's documentation).
   * @param affectedFile The file that the event refers to.
   */
  public DataModelEvent(int eventType, Object affectedFile){
    init(eventType, affectedFile);
  }



  /**
   * Whichever constructor used, they both result in the underlying data being stored
   * with this method.
   *
   * @param eventType The type of event that occurred (see this object's documentation).
   * @param affectedFile The file that the event refers to.
   */
  private void init(int eventType, Object affectedFile){

    /*
     * Initialise our variables.  Our event type should take one of the static values 
     * defined in the class declaration.
     */
    this.eventType = eventType;
    // eventType is not checked against the constants, so any int is stored.
    this.affectedFile = affectedFile;
  }

  

  /**
   * Return the type of event (as an integer) that has occurred.
   * 
   * @return The type of event that triggered notification.
   */
  public int getEvent(){
    return eventType;
  }



  /**
   * Return the object which represents the document that has been
   * changed.
   *
   * @return The object that has been changed.
   */
  public Object getFile(){
    return affectedFile;
  }


  /**
   * Return the tree level on which this event effected the tree.
   *
   * @return The level to refresh.
   */
  public int getTreeType(){
    // Neither constructor sets the level, so it stays TREE_GENERAL (-1) unless setTreeType is
    // called. This shares its value with UNKNOWN_EVENT.
    return treeLevel;
  }

  
  /**
   * Set the tree level that this event effects.
   *
   * @param treeType The tree level.
   */
  public void setTreeType(int treeType){
    this.treeLevel = treeType;
  }

}
