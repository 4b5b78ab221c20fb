/*
 * Places a table FITS file in the data model. When its status is 3, it is added either under the
 * program and observation ids of the default keyword query or, if those are missing, under the ids
 * of a FitsFileOBComponent with the same base name. A file that fails the model filter gets status
 * 4 instead. When not placed by its own ids, it listens for data-model events from the model or
 * from the matching component and retries placement on each one. Tree rendering reuses one static
 * red label.
 */
package org.renvivel.gasgano.datamodel.gui;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.renvivel.gasgano.datamodel.DataModelChangeListener;
import org.renvivel.gasgano.datamodel.DataModelChangeNotifier;
import org.renvivel.gasgano.datamodel.DataModelEvent;
import org.renvivel.gasgano.datamodel.FrameInfo;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.gui.GUIUtils;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 * This class together with <tt>AbstractFile</tt> represent the tfits counterpart of 
 * the {@link FitsFileOBComponent}. 
 */
public class TFitsFileOBComponent extends KeywordContainerOBComponent implements DataModelChangeListener
{
  private DataModelChangeNotifier	eventSource;
  /**
   * Set once the file is placed by its own program and observation ids; after that, events no
   * longer trigger placement.
   */
  private boolean isSelfLocalizable = false;
  /**
   * Shared by all instances, and getTreeCellComponent overwrites its text each call, so a returned
   * label reflects only the latest call.
   */
  private static JLabel tfitsLabel = new JLabel(new ImageIcon(TFitsFileOBComponent.class.getResource(GUIUtils.tfitsGif)), JLabel.CENTER);

  public TFitsFileOBComponent( String absolutePath )
  {
    super( absolutePath );
    
    long start = 0;
    
    // Timing is gathered only at debug level 5 and summed into the shared initTime and initNumber
    // counters.
    if ( PropertyDB.getInstance().isDebug( 5 ) )
    {
      start = System.currentTimeMillis();
    }
    
    if ( getStatus() == 3 )
    {
      // Entries 0 and 1 of the default keyword query give the program and observation ids.
      String pr   = KeywordContainerOBComponent.defaultKeywordQuery[ 0 ].getValue();

      String id   = KeywordContainerOBComponent.defaultKeywordQuery[ 1 ].getValue();

      String tel  = myFile.getTelescope();
      
      /*
       *  -- add the Component to the DataModel (if it passes the filter) --
       */
      
      addToDataModel( pr, id, tel );

      if ( PropertyDB.getInstance().isDebug( 5 ) )
      {
        KeywordContainerOBComponent.initTime	+= ( System.currentTimeMillis() - start );
        KeywordContainerOBComponent.initNumber++;
      }
    }
  }
  
  public void addToDataModel( String pr, String id, String tel )
  {
    DFSDataModel model = DFSDataModel.getDataModel();
    
    /*
     *  -- check whether we should adopt this file --
     */
    
    if ( !model.passFilter( this ) )
    {
      // A filtered-out file is only marked with status 4 and is not added.
      myFile.setStatus( 4 );
      
      return;
    }
    
    if ( pr != null && id != null )
    {
      // With both ids present, the component is filed under them and its parent directory, and
      // needs no later relocation.
      model.addObComponent( pr, id, myFile.getPath().getParent(), tel, this );
      
      isSelfLocalizable = true;
    }
    else
    {
      insertInDataModel();
    }
    
    // Reached by both added paths, but not by a filtered-out file.
    setPipeProduct( true );
  }
  
  public JComponent getTreeCellComponent()
  {
    JComponent fuInstance = null, fuGetInstance = null;
    
    JLabel label = null;

    label = tfitsLabel;

    Color	labelColor = Color.red;
    
    label.setText( this.toString() );
    label.setForeground( labelColor );
    label.setFont( getLabelFont() );
    
    return ( label );  
  }

  public String getArcfile()
  {
	  // Always returns an empty string.
	  return new String("");
  }
  
  
  public void classify()
  {
    DFSDataModel dm = DFSDataModel.getDataModel();
    
    /*
     *  -- classify the reference --
     */
    
    myFile.classify( dm.getRuleTable() );
    
    // The file description is notified only if a default one exists.
    if ( OBComponent.getDefaultFileDescription() != null )
      OBComponent.getDefaultFileDescription().classificationChanged( this );
  }

  public void dataModelChanged( DataModelEvent event )
  {
    if ( event.getEvent() == 0 || 
         event.getEvent() == 1 || 
         event.getEvent() == 2 )
    {
      if ( PropertyDB.getInstance().isDebug( 6 ) )
        System.out.println( getId() + " received dataModelChangeEvent." );
    
      // Ignores events caused by this component itself, and all events once the component has
      // placed itself.
      if ( !isSelfLocalizable && event.getFile() != this )
      {
        insertInDataModel();
      }
    }
  }  
  
  private void insertInDataModel()
  {
    DFSDataModel model = DFSDataModel.getDataModel();
    
    OBComponent identifyingComp = null;
    
    /*
     *  -- check whether we should adopt this file --
     */

    FrameInfo frinfo = null;
    
    if ( !model.passFilter( this ) )
    {
      myFile.setStatus( 4 );
      
      return;
    }

    identifyingComp = getIdentifyingComponent();
    
    DataModelChangeNotifier insertListener = null;
    String pr, id, tel;
    
    // With no matching FITS component, placeholder names are used and the model becomes the event
    // source, so later model events retry placement.
    if ( identifyingComp == null )
    {
      pr = "Unknown Program";
      id = "Unknown Observation";
      tel = "Unknown Telescope";
      insertListener = model;
    }
    else
    {
      // Otherwise the ids come from the matching component's FrameInfo, and that component becomes
      // the event source.
      frinfo = new FrameInfo();
      model.provideFrameInfo( (KeywordContainerOBComponent) identifyingComp, frinfo );
      tel = frinfo.telescopeId;
      pr  = frinfo.programId;
      id  = frinfo.obsId;
      insertListener = identifyingComp;
    }
    
    // Acts only when a stored value is null or differs from the new one, so a repeat event with
    // the same placement adds nothing.
    if ( storeProgram == null || !storeProgram.equals( pr ) ||
        storeObservation == null || !storeObservation.equals( id ) ||
        storeTelescope == null || !storeTelescope.equals( tel ) )
    {
      // A non-null eventSource shows an earlier placement, which is removed before re-adding.
      if ( eventSource != null )
        removeFromDataModel();
      
      if ( getStatus() == 3 )
      {      
        /*
         *  -- then we add this to the data model --
         */
        
        model.addObComponent( pr, id, myFile.getPath().getParent(), tel, this );
        
        /*
         *  -- set the variables for further reference --
         */
        
        storeProgram		= ( storeProgram == null ? pr : storeProgram );
        storeObservation	= ( storeObservation == null ? id : storeObservation );
        storeTelescope	= ( storeTelescope == null ? tel : storeTelescope );
        
        // Swaps the listener registration to the source chosen above.
        registerToNotifier( insertListener );
      }
    }
  }
  
  /**
   * Returns the first FitsFileOBComponent among the model's components with this file's base name,
   * or null if there is none.
   */
  private OBComponent getIdentifyingComponent()
  {
    OBComponent ob = null;
    
    Vector obVector = DFSDataModel.getDataModel().getObComponentByBaseName( myFile.getBaseName() );
    
    if ( obVector != null && !obVector.isEmpty() )
    {
      Enumeration obs = obVector.elements();
      
      /*
       *  -- look for the first component of Class FitsFileOBComponent --
       */  
      
      while ( ob == null && obs.hasMoreElements() )
      {
        ob = (OBComponent) obs.nextElement();
        
        if ( !( ob instanceof FitsFileOBComponent ) )
        {
          ob = null;
        }
      }
    }
    
    return ob;
  }
  
  private void registerToNotifier( DataModelChangeNotifier src )
  {
    // Moves the registration only when the source changes; a null src just detaches the listener.
    if ( eventSource != src )
    {
      if ( eventSource != null )
        eventSource.removeDataModelChangeListener( this );
      
      if ( src != null )
        src.addDataModelChangeListener( this );
      
      eventSource = src;
    }
  }
  
  public void cleanup()
  {
    super.cleanup();
    
    // Detaches from any event source after the superclass cleanup.
    registerToNotifier( null );
  }
}
