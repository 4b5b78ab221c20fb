package org.renvivel.gasgano;

import java.awt.Frame;
import java.util.Vector;

/**
 * The task of filling a DataModel could take a while.  The
 * <Code>TaskDialog</Code> parent class shows a dialog with the progress
 * while it runs.
 */

public class DataModelBuilder extends TaskDialog{

  /**
   * An inner class whose construction carries out the update, used by the
   * <Code>SwingWorker</Code>.
   */
  class BuilderThread{
   
    /**
     * The constructor updates the <Code>DataModel</Code> and marks the
     * task as done.
     */
    BuilderThread(){
      // The whole update runs inside this constructor, on the SwingWorker's thread. The file set
      // is fetched again from the singleton here, not taken from vectorOfFileVectors.
      DataModel.getDataModel().update(DataModel.getDataModel().getFileSet());
      setDone(true);
    }
  }


  /**
   * The data model is to be updated.  This reference will give access to it.
   */
  private DataModel dataModel = DataModel.getDataModel();


  /**
   * The file set of the <Code>DataModel</Code>, taken when the task is
   * initialised.
   */
  private Vector vectorOfFileVectors;


  /**
   * This is how many files make up the file set.
   */
  private int filesToDo;


  /**
   * After an update is started, this is the number of files that had been 
   * done by that time.
   */
  private int filesDone;


  /**
   * When the model has been built, allDone is set to true.
   */
  private static boolean allDone;



  /**
   * Constructor needs to maintain reference to the <Code>DataModel</Code>.
   *
   * @param aModel A <Code>DataModel</Code> to be filled.
   * @param parent The <Code>Frame</Code> over which the task dialog will be.
   * @param title The title of the dialog where the progress is shown.
   * @param modal Whether or not to grab the app focus.
   */
  public DataModelBuilder(DataModel aModel, Frame parent, String title, boolean modal){
    super(parent, title, modal);
    // This replaces the singleton assigned in the field initializer. A null model ends the
    // application with exit status 0.
    dataModel = aModel;
    if(dataModel == null){
      System.out.println("Data Model is NULL");
      System.exit(0);
    }
  }




  /**
   * Set up all of the variables which will govern the control of the task.
   */
  public void initTask(){

    filesToDo = filesDone = 0;
    // allDone is static, so resetting it here also affects done() for every other builder.
    allDone = false;

    /*
     * take the file set from which the data model will be updated.
     */

    vectorOfFileVectors = dataModel.getFileSet();

    super.initTask();
  }



  /** 
   * Fill the <Code>DataModel</Code>.
   */
  public void go(){
    
    /*
     * The update is carried out by a SwingWorker.
     */
    new SwingWorker(){
      // The BuilderThread returned is never used; constructing it is what performs the update and
      // sets allDone.
      public Object construct(){
        return new BuilderThread();
      }
    };
  }




  /**
   * Return the total number of files in the <Code>DataModel</Code>'s file set.
   */
  public int getLengthOfTask(){
    // filesToDo is refreshed on each call. getProgressMessage uses whatever this and getCurrent
    // last stored.
    filesToDo = dataModel.getTotalFilesInSet();

    return filesToDo;
  }



  

  /**
   * Return the number of files which have been used to update the <Code>DataModel
   * </Code> thus far.
   *
   * @return The number of files done thus far.
   */
  public int getCurrent(){

    filesDone = dataModel.getNumberOfFilesUpdated();

    return filesDone;
  }


  
  /**
   * The value for allDone can be set.
   *
   * @param done The new value for allDone.
   */
  protected static void setDone(boolean done){
    allDone = done;
  }




  /**
   * Return the message to tell us what is going on.
   *
   * @return What is going on with this task.
   */
  public String getProgressMessage(){
    // With 3 of 10 files read this gives "Read 3 of 10 files.". The numbers are only as fresh as
    // the last calls to getCurrent and getLengthOfTask.
    return new String("Read " + filesDone + " of " + filesToDo + " files.");
  }



  /**
   * Return whether or not the machinations are complete.
   *
   * @return True if the work inside the inner class has finished, else false.
   */
  public boolean done(){
    // The flag is static and set by BuilderThread, so it reports the most recent update by any
    // builder.
    return allDone;
  }
}
