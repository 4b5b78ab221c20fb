package org.renvivel.gasgano;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * DFSTextFileOBComponent.
 *
 * Model-level object component for a DICB textual file.  See also
 * <Code>FitsFileOBComponent</Code>.
 *
 * @see FitsFileOBComponent
 */

public class DFSTextFileOBComponent 
    extends    OBComponent
    implements DataModelChangeListener {

  /**
   * The component is based on a text file.  Maintain a reference to
   * this in the member variable.
   */
    private DFSTextFile myFile;



  /**
   * A DICB text file registers for data model change events either on the
   * <Code>FitsFileOBComponent</Code> that identifies it, or on the 
   * <Code>DataModel</Code> when it could not be identified with a
   * program/observation.  This variable keeps track of the source that the
   * object component is currently listening for events on.
   */
  private DataModelChangeNotifier eventSource;


  /** 
   * Simple <Code>JLabel</Code> icon used to represent this kind of
   * object component.  Its text and font are set in
   * <Code>getTreeCellComponent</Code>.
   */
  private static JLabel dataLabel = 
    new JLabel(new ImageIcon(loadClass("org.renvivel.gasgano.DFSTextFileOBComponent").getResource("data.gif")), 
	       SwingConstants.CENTER);


  /**
   * Constructor creates a <Code>DFSTextFile</Code> based on the file <Code>
   * filename</Code> passed, then does a lookup in the <Code>DataModel
   * </Code> to add this to a match if there is one.
   *
   * @param filename The name of the file this object component will be based on.
   */
  public DFSTextFileOBComponent(String filename){
    // The file must be created before insertInDataModel runs, because the filter check and
    // getStatus both read myFile.
    myFile = new DFSTextFile(filename);

    /*
     * Try and insert into the DataModel.  The insertion checks the
     * data model's filter first.
     */
    insertInDataModel();
    setPipeProduct(true);
  }
  


  /**
   * Simple <Code>get()</Code> method for the file this represents.
   *
   * @return The file this object component represents.
   */
  public DFSFile getSourceFile(){
    return myFile;
  }



  /**
   * Return the status of the file represented by this object component.
   *
   * @return Return the status of the file represented by this obj comp.
   * @see    OBComponent
   */
  public int getStatus(){
    return myFile.getStatus();
  }



  /**
   * Check the <Code>DataModel</Code> to see if an in-memory 
   * <Code>FitsFileOBComponent</Code> exists with the same baseName as the
   * underlying file, which would identify this file.  If one exists the
   * first one found is returned, otherwise <Code>null</Code>.
   * 
   * @return The matching <Code>FitsFileOBComponent</Code>, or
   *         <Code>null</Code>.
   */
  private OBComponent getIdentifyingComponent(){
    OBComponent returnOBComp = null, obcAux = null;
    Vector ctxMatch;

    // The lookup is by base name, so any in-memory component sharing the base name is a candidate.
    // A null or empty result gives null.
    ctxMatch = DataModel.getDataModel().getObComponentByBaseName(myFile.getBaseName());
    if(ctxMatch != null && !ctxMatch.isEmpty()){
      Enumeration elements = ctxMatch.elements();
      // The loop stops at the first FitsFileOBComponent, so later matches are never considered.
      while(returnOBComp == null && elements.hasMoreElements()){
	obcAux = (OBComponent)elements.nextElement(); 
	if(obcAux instanceof FitsFileOBComponent){
	  returnOBComp = obcAux;
	}
      }
    }

    return returnOBComp;
  }



  /**
   * Do a <Code>DataModel</Code> lookup and then do a 
   * <Code>addObComponent()</Code> call to add itself in the structure to
   * an appropriate place.
   */
  private void insertInDataModel(){
    DataModel dmod = DataModel.getDataModel();
    String program=null, observation=null, telescope=null;
    OBComponent fileIdentity;
    // This local shadows the field of the same name. The field changes only through
    // registerToNotifier, so the field still names the previous source until registration happens
    // below.
    DataModelChangeNotifier eventSource = null;
    FrameInfo frameinfo = null;


    /* Only allow registered filters through. */
    if(!dmod.passFilter(this)){
      // A component rejected by the filter gets status 4 and is neither added to the model nor
      // registered for events.
      myFile.setStatus(4);
      return;
    }

    /*
     * try and find an OBComponent which tells us which program and
     * observation this file belongs to.
     */
    if((fileIdentity = getIdentifyingComponent()) == null){
      // With no identifying FITS component the file goes under these placeholder names, and events
      // are taken from the data model itself.
      program = new String("Unknown Program");
      observation = new String("Unknown Observation");
      telescope = new String("Unknown Telescope");
      eventSource = dmod;
    } else {
      frameinfo = new FrameInfo();
      // getIdentifyingComponent only returns FitsFileOBComponent instances. This cast relies on
      // those being HasHeaderOBComponents, or it throws ClassCastException.
      dmod.provideFrameInfo((HasHeaderOBComponent)fileIdentity, frameinfo);
      telescope = frameinfo.telescopeId;
      program = frameinfo.programId;
      observation = frameinfo.obsId;
      eventSource = fileIdentity;
    }

    /*
     * Only act when the program, observation or telescope has changed.
     * If the file represented by this object component has already
     * been inserted into the cache, remove it and then re-insert.
     */
    if(storeProgram == null || !storeProgram.equals(program) ||
       storeObservation == null || !storeObservation.equals(observation) ||
       storeTelescope == null || !storeTelescope.equals(telescope)){
      // A non-null field eventSource means an earlier insertion took place. The stored names are
      // cleared so that the assignments after addObComponent take the new values.
      if(this.eventSource != null){
	storeProgram = storeObservation = storeTelescope = null;
	removeFromDataModel();
      }

      /*
       * add it to the program and observation that the lookup said is 
       * correct for it.  If the file wasn't opened ok it is not added.
       */
      if(getStatus() == 3){
        // Only a file with status 3 is added. For any other status, nothing is stored and no
        // registration changes.
        dmod.addObComponent(program,                  // program
                            observation,              // observation
                            myFile.getPath().getParent(), // diskdir
                            telescope,                // telescope
                            this);                    // obcomponent
        // After the reset above these are null, so the new program, observation and telescope are
        // kept. Values that were already stored are left as they were.
        storeProgram = storeProgram != null ? storeProgram : program;
        storeObservation = storeObservation != null ? storeObservation : observation;
        storeTelescope = storeTelescope != null ? storeTelescope : telescope;

        /*
         * If we've been associated with a fits file, listen for data model 
         * changes on the file, if not listen for them on the data model
         * itself.
         */
        registerToNotifier(eventSource);
      }
    }
  }




  /**
   * Register to receive data model change modifications and carry out any
   * necessary actions if it happens to be listening to the wrong source.
   *
   * @param eventSource The data model change notifier to listen to.
   *
   */
  private void registerToNotifier(DataModelChangeNotifier eventSource){

    // Comparison is by identity. Registering with the current source again does nothing, which
    // avoids a duplicate listener entry in the notifier's Vector.
    if(this.eventSource != eventSource){
      /*
       * get rid of prev registrations.
       */
      if(this.eventSource != null)
	this.eventSource.removeDataModelChangeListener(this);
      
      /*
       * add new event source before storing ref.
       */
      if(eventSource != null)
	eventSource.addDataModelChangeListener(this);
      
      // Passing null, as cleanup does, unregisters from the old source and leaves the field null.
      this.eventSource = eventSource;
    }
    
  }



  /**
   * <Code>update()</Code> will re read the data if the file says a refresh
   * is required.
   *
   * @return The file status.
   */
  public int update(){

    // The file is only re-read and re-inserted when it reports that a refresh is needed. Otherwise
    // this method only returns the status.
    if(myFile.dataRefreshRequired()){

      /*
       * get the current status.
       */
      getStatus();

      /*
       * re read the file.
       */
      myFile.readData();
      
      // Re-insertion moves the component only if the program, observation or telescope changed
      // after the re-read.
      insertInDataModel();
    }

    /*
     * return the file status
     */
    return getStatus();
  }




  /**
   * Listens to the <Code>DataModelEvent</Code>s which this class has registered
   * itself to listen for.  Responds to file events by checking to see if it should
   * exist in the <Code>DataModel</Code>, inserting itself if it should.
   *
   * @param event The event that has been fired.
   */
  public void dataModelChanged(DataModelEvent event){

    // Only file events are handled. Adding, updating or deleting a FITS component can change which
    // component identifies this file, so the lookup is repeated.
    if(event.getEvent() == DataModelEvent.FILE_DELETED ||
       event.getEvent() == DataModelEvent.FILE_UPDATED ||
       event.getEvent() == DataModelEvent.FILE_ADDED){
      if(Application.suitsDebug(6))
	System.out.println(getId() + " received dataModelChangeEvent.");

      /*
       * Ignore events caused by this object component itself.
       */
      if(event.getFile() != this)
	insertInDataModel();
    }
  }



  /**
   * Return a renderable object to be placed in a <Code>JPanel</Code> in the 
   * <Code>DisplayArea</Code>.
   *
   * @return The component to render in the right display area.
   */
  public JComponent getDisplayComponent(){
    DFSTextFileDisplay myTextArea = null;

    /*
     * read the data in, or anything underlying it.
     */
    if(myFile.readFile() == 1){
      /*
       * update the data model if this file has been deleted from the filesystem
       * and we didn't know about it already.
       */
      DataModel dmod = DataModel.getDataModel();
      // No second update is started while one is running. The update runs on its own thread, so
      // this call returns the label without waiting for it.
      if(!dmod.isUpdating()){
	new Thread(
                   new Runnable(){
		     public void run(){
		       DataModel dm = DataModel.getDataModel();
		       dm.update();
		     }
		   }
                   ).start();
      }
      return new JLabel("The file has been slyly removed from the filesystem",
			SwingConstants.CENTER);
    }

    /*
     * We now write the String representation of the file to the display,
     * then free the data representation to save memory.
     */
    myTextArea = new DFSTextFileDisplay(toString(), myFile.getData());

    // The data is freed only after the display has been built from it. The next call to
    // getDisplayComponent reads the file again.
    myFile.freeData();

    return myTextArea;    
  }



  /**
   * Return the component to display in the file browser's tree.
   *
   * @return  The component to render in the tree branch.
   */
  public JComponent getTreeCellComponent(){
    // Every instance returns the same static JLabel, and each call overwrites its text and font. A
    // caller must finish with it before the next call.
    JLabel returnLabel = dataLabel;
    returnLabel.setText(new String(toString()));
    returnLabel.setFont(getLabelFont());
    return returnLabel;
  }



  /**
   * Return an unique identifier for the underlying file. 
   *
   * @return The unique id for this obComponent.
   */
  public String getId(){
    // The id is the file's address, so two components for the same address share an id.
    return myFile.getAddress();
  }



  /**
   * Carry out any necessary actions to unregister any events etc..
   *
   */
  public void cleanup(){
    super.cleanup();
    // unhook any events etc..

    registerToNotifier(null);
  }

  
  /**
   * Loads the class of the name passed, and rethrows any exceptions encountered.
   *
   * @param aClass The name of the class.
   * @return       The loaded class.
   */  
  static Class loadClass(String aClass){
    try{
      return Class.forName(aClass);
    } catch (ClassNotFoundException ex){
      // The checked ClassNotFoundException becomes an Error so that this method can be called from
      // the static initializer of dataLabel.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
