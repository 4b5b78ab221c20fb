package org.renvivel.gasgano.datamodel.gui;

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
import org.renvivel.gasgano.datamodel.filesystem.DFSFile;
import org.renvivel.gasgano.datamodel.filesystem.DFSTextFile;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 * A OBComponent representing textfiles from the FileSystem.
 */

public class DFSTextFileOBComponent extends OBComponent implements DataModelChangeListener{
	
	
  	
  	private DFSTextFile myFile = null;
  	
  	/** The notifier we currently listen to for data model changes.
  	 */
  	
  	private DataModelChangeNotifier eventSource = null;


		private static JLabel dataLabel = new JLabel(
		  	new ImageIcon(DFSTextFileOBComponent.class.getResource("/org/renvivel/gasgano/gui/icons/data.gif")),JLabel.CENTER);
		
  	public DFSTextFileOBComponent( String address ) {
  		// Must come first: insertInDataModel reads myFile.
  		myFile = new DFSTextFile( address );
		insertInDataModel();
		setPipeProduct( true );
  	}
  	public DFSFile getSourceFile(){
  		return myFile;
  	}
  	public int getStatus() {
  		return myFile.getStatus();
  	}
  	/** Return the OBComponent we depend on. 
  	 *  We search for a FitsFileOBComponent with the same base name.
  	 */  	
  	private OBComponent getIdentifyingComponent(){
  		OBComponent rc = null;
			DFSDataModel dm = DFSDataModel.getDataModel();
			Vector dataSourceSet = dm.getObComponentByBaseName( myFile.getBaseName());
			if ( dataSourceSet != null && ! dataSourceSet.isEmpty()){
				for ( Enumeration e = dataSourceSet.elements();rc == null && e.hasMoreElements();){
					rc = (OBComponent) e.nextElement();
					if ( ! (rc instanceof FitsFileOBComponent) ){
						rc = null;
					}
				}
			}
			return rc;
  	}
	private void insertInDataModel() {
		DFSDataModel dm = DFSDataModel.getDataModel();
		// files without an associated raw file are stored under
		// unknown program, observation and telescope
        String progId =null;
        String obId = null;
        String telescopeId = null;
	
		// check whether we should show the frame or not
		if (! dm.passFilter(this) ) {
	   		// A filtered-out file gets status 4 and keeps its stored categories and registration
	   		// unchanged.
	   		myFile.setStatus( 4 );
			return;
		}
	
        OBComponent 
        dataSource   =  getIdentifyingComponent();
        DataModelChangeNotifier notifier = null;
        
         // Without a FITS counterpart, the file goes under placeholder categories and listens to
         // the data model itself, so a later change can re-nest it.
         if ( dataSource == null) {
            progId = "Unknown Program";
            obId = "Unknown Observation";
            telescopeId = "Unknown Telescope";
            notifier = dm;
        }
        else {
            FrameInfo frameInfo = new FrameInfo();
            dm.provideFrameInfo( (KeywordContainerOBComponent)dataSource, frameInfo);
            
            telescopeId = frameInfo.telescopeId;
            progId = frameInfo.programId;
            obId = frameInfo.obsId;

            // Listening to the FITS component means its changes trigger a re-check of where this
            // file belongs.
            notifier = dataSource;
        }
	
		// Check if we need to change categories under which the file is stored.
		if ( storeProgram == null || ! storeProgram.equals( progId) ||
		     storeObservation == null || ! storeObservation.equals( obId) ||
		     storeTelescope == null || ! storeTelescope.equals( telescopeId) ) {
			// Remove from the previous location before re-inserting.
			if ( eventSource != null){
                // Cleared so the assignments below take the new categories.
                storeProgram = null;
                storeObservation = null;
                storeTelescope = null;
				removeFromDataModel();
			}
			
			// Only a file with status 3 is inserted. Otherwise the stored categories stay null, so
			// the next call tries again.
			if (( getStatus() == 3 )) {
				
				String dir = (myFile.getPath()).getParent();
				dm.addObComponent(progId, obId, dir ,telescopeId, this );
				
				// Store current program, observation and telescope settings
				storeProgram = storeProgram==null? progId : storeProgram;
				storeObservation = storeObservation==null ? obId : storeObservation;
				storeTelescope = storeTelescope == null ? telescopeId : storeTelescope;
				
				// Register to respond to datamodel changes to get our nesting right.
				registerToNotifier( notifier );
				
			}
		}
	}
	/** Register to get data model changes from the given notifier.
	 */
	private void registerToNotifier( DataModelChangeNotifier newEventSource ) {
		// Re-registering with the same notifier is a no-op, which avoids duplicate listener
		// entries. Passing null only detaches.
		if ( eventSource != newEventSource ){
			if (eventSource != null) {
				eventSource.removeDataModelChangeListener( this );
			}
			if ( newEventSource != null ) {
				newEventSource.addDataModelChangeListener( this );
			}
			eventSource = newEventSource;
		}
	}

  	public int update() {
  		if ( myFile.dataRefreshRequired() ) {
			boolean inModel =( getStatus() == 3 );
			myFile.readData();
			insertInDataModel();
  		} // else (if not changed) return current status
  		return getStatus();
  	}
	public void dataModelChanged( DataModelEvent e){
		// Only events 0, 1 and 2 are handled. Events about this component itself are ignored, so
		// its own insertion does not trigger another one.
		if ( e.getEvent() == 0 ||
		     e.getEvent() == 1 ||
			 e.getEvent() == 2) {
			if ( PropertyDB.getInstance().isDebug(6) ) {
				System.out.println(getId() + " received dataModelChangeEvent.");
			}
			if ( e.getFile() != this ) {
				insertInDataModel();
			}
		}
	}
  	public JComponent getDisplayComponent() {
  		JComponent rc = null;
  		
  		// A result of 1 starts a background data model update unless one is already running, and
  		// shows a label instead of the content.
  		if ( myFile.readFile() == 1) {
			if ( ! DFSDataModel.getDataModel().isUpdating() ) {
				new Thread(new Runnable() {
					public void run(){
						DFSDataModel.getDataModel().update();
					}
				}
				).start();
			}
  			rc = new JLabel("The file has been slyly removed from the filesystem",JLabel.CENTER);
  		} else {
			rc = new DFSTextFileDisplay( toString(), myFile.getData() );
			// The file's data is freed once the display has been built from it.
			myFile.freeData();
  		}
  		return rc;
  	}
  	

  	public JComponent getTreeCellComponent() {
  		// Shared label, reconfigured on every call.
  		JLabel cell = dataLabel;
  		cell.setText(new String( toString()));
  		cell.setFont(getLabelFont());
  		return cell;
  	}
  	public String getId(){
  		return myFile.getAddress();
  	}
	public void cleanup(){
		super.cleanup();
		// Stops data model notifications reaching this component.
		registerToNotifier( null );
	}

}
