/*
 * Shows a reduction block file in the data model tree and links it to the components it names.
 * insertInDataModel looks for the first FITS component with the block's product base name and
 * directory. It files the block under that component's telescope, program and observation, or
 * under "Unknown" placeholders. It then listens to that component, or to the model itself, and
 * adds itself to the products, input files and calibration files the block lists. Events from the
 * notifier and update() run insertion again, and cleanup undoes the registration and the links.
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
import org.renvivel.gasgano.datamodel.ReductionBlockCommon;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.filesystem.DFSFile;
import org.renvivel.gasgano.datamodel.filesystem.ReductionBlock;
import org.renvivel.gasgano.properties.PropertyDB;

public class ReductionBlockOBComponent extends OBComponent 
    implements DataModelChangeListener,
               ReductionBlockCommon {

    /**
     * Parsed block; supplies the status, the product base name and directory, and the file lists
     * used by every association loop.
     */
    private ReductionBlock myFile;
    /**
     * Notifier this component listens to; non-null means the block has been inserted and
     * registered. Only registerToNotifier changes it.
     */
    private DataModelChangeNotifier eventSource;
    /**
     * One static label for all instances: getTreeCellComponent overwrites its text on every call,
     * so each call returns the same label object.
     */
    private static JLabel dataLabel = new 
                                       JLabel(new ImageIcon(
                                           ReductionBlockOBComponent.class.getResource("/org/renvivel/gasgano/gui/icons/data.gif")),
                                       JLabel.CENTER);

    public ReductionBlockOBComponent(String fileAddress) {
        super();
        myFile = new ReductionBlock(fileAddress);
        insertInDataModel();
    }

    private void insertInDataModel() {

        DFSDataModel theModel = DFSDataModel.getDataModel();
        String telescope = null;
        String program = null;

        String         observation = null;
        OBComponent comp = null;   //file to associate to
        DataModelChangeNotifier notifier = null;

        // Check that the ReductionBlock is valid. Invalid reduction blocks
        // are flagged as such by ReductionBlock.readFile(), which
        // causes ReductionBlockOBComponent.getStatus() to report
        // the file as not read.

        if (myFile.getStatus() == 2) {
            // readFile sets status 2 when the product line has no directory or reading fails; such
            // a block is neither inserted nor linked.
            return;
        }

        /* rilevare i filebase dal nome della Red.Block */

        if ( ! theModel.passFilter(this)) {
            // A filtered-out block gets status 4, so the status-3 test below skips it and update()
            // will not try to remove it.
            myFile.setStatus(4);
            return;
        }

        // Candidates are components with the same product base name in the same directory.
        Vector filesIDs = theModel.getObComponentByBaseName(myFile.getProductBaseName(),
                                                            myFile.getProductDirectory());

        if (filesIDs != null && !filesIDs.isEmpty()) {
            Enumeration filesEnum = filesIDs.elements();
            // Non-FITS matches are reset to null so the loop goes on; for [rb, fitsA, fitsB] it
            // stops at fitsA.
            while (comp == null && filesEnum.hasMoreElements()) {
                comp = (OBComponent) filesEnum.nextElement();
                if (comp != null && 
                    !(comp instanceof FitsFileOBComponent)) { 
                                        //If not a FITS File
                    comp = null;
                }
            }
        }
        // Without a FITS match the placeholders are used and the model is the notifier, so model
        // events can run the insertion again.
        if (comp == null) {
            program = "Unknown Program";
            observation = "Unknown Observation";
            telescope = "Unknown Telescope";

            notifier = theModel;

        } else {
            FrameInfo info = new FrameInfo();

            // The FITS component is passed as a KeywordContainerOBComponent to fill info with its
            // telescope, program and observation ids.
            theModel.provideFrameInfo((KeywordContainerOBComponent)comp, info);

            telescope = info.telescopeId;
            program = info.programId;
            observation = info.obsId;

            // Listening to the matched component means its change events trigger re-insertion.
            notifier = comp;
        }

        /*
            If the ReductionBlock is not yet in the DataModel, or is not
            associated to the same telescope/program/observation as the
            file, it is (re)added to the DataModel, provided its status
            is read, and registered to the notifier for change events.
        */
        
            if (storeProgram == null 
                || !storeProgram.equals(program)
                || storeObservation == null 
                || !storeObservation.equals(observation)
                ||  storeTelescope == null 
                || !storeTelescope.equals(telescope)
                )  {

                // A non-null eventSource means the block was inserted before. Clearing these
                // fields lets the assignments below take the new program, observation and telescope.
                if  (eventSource != null)  {

                    // Example: a block stored under program P1 that now resolves to P2 has these
                    // fields nulled and is removed, so the assignments below store P2.
                    storeProgram = null;       //OBC was removed from the DM
                    storeObservation = null;   //OBC was removed from the DM
                    storeTelescope = null;     //OBC was removed from the DM
                    removeFromDataModel();
                }
                
                // Status 3 is set at the start of readFile and is kept when nothing fails; blocks
                // with any other status are not added or registered.
                if (  getStatus() == 3  )  {

                    // The directory argument is the parent directory of the block file.
                    theModel.addObComponent(program, 
                                            observation, 
                                            myFile.getPath().getParent(), 
                                            telescope, 
                                            this);

                    // If storeVar is not null (file was just updated)
                    //  then storeVar remains the same
                    // Else storeVar is set to the present value of var

                    storeProgram = 
                        (storeProgram == null) ? program : storeProgram;
                    storeObservation = 
                        (storeObservation == null) ? observation : storeObservation;
                    storeTelescope = 
                        (storeTelescope == null) ? telescope : storeTelescope;

                    // Registration comes last; switching notifiers unregisters the old one first.
                    registerToNotifier(notifier);
                }
            }
            
            // Links are made only while registered; this runs on every insertion, even when the
            // position did not change.
            if (eventSource != null)  {
                
                /*-------------------------------*/
                /* Now add this Reduction Block  */
                /* to Associated Files Lists for */
                /* the FITS files it is linked to*/
                /*-------------------------------*/

                addAssociatedReductionBlock(this);
                
                //Products
                if (filesIDs != null && !filesIDs.isEmpty()) {
                    // Among the base-name matches, only pipeline products are linked to this
                    // block.
                    Enumeration filesEnum = filesIDs.elements();
                    
                    while (
                        filesEnum.hasMoreElements()) {
                        
                        OBComponent obc = (OBComponent)filesEnum.nextElement();
                        
                        if (obc != null) {
                            if (obc.isPipeProduct()) {
                                obc.addAssociatedReductionBlock(this);
                            }
                        }
                    }
                }
            
            
                //Input Files
                Vector inputFiles = myFile.getInputFileNames();

                if (inputFiles != null && !inputFiles.isEmpty()) {
                    Enumeration inputEnum = inputFiles.elements();
                    while (inputEnum.hasMoreElements()) {
                        String  nextName = (String) inputEnum.nextElement();
                        // Input files are looked up by archive name, while calibration files below
                        // are looked up by plain name; removeFileAssociations uses the same keys.
                        comp = theModel.getObComponentByArcname(nextName); // Assoc. name->obc
                        if (comp != null) {
                            comp.addAssociatedReductionBlock(this);
                        }
                    }
                }


                //Calibration files
                Vector masterCalibFiles = myFile.getMasterCalibFileNames();

                if (masterCalibFiles != null && !masterCalibFiles.isEmpty()) {
                    Enumeration calibEnum = masterCalibFiles.elements();
                    while (calibEnum.hasMoreElements()) {
                        String nextName = (String) calibEnum.nextElement();
                        comp = theModel.getObComponentByName(nextName); // Assoc. name->obc
                        if (comp != null) {
                            comp.addAssociatedReductionBlock(this); //RB push for Calib Files
                        }
                    }
                }
            }
        
    }


    /**
     * Runs the same three lookups as insertInDataModel, but with the current lists of myFile and
     * the current model contents, removing this block from each match.
     */
    private void removeFileAssociations() {
        DFSDataModel theModel = DFSDataModel.getDataModel();
        OBComponent comp = null;

        Vector filesIDs = theModel.getObComponentByBaseName(myFile.getProductBaseName(),
                                                            myFile.getProductDirectory());

        if (filesIDs != null && !filesIDs.isEmpty()) {
            Enumeration filesEnum = filesIDs.elements();
            while (filesEnum.hasMoreElements()) {
                OBComponent obc = (OBComponent)filesEnum.nextElement();
                if (obc != null) {
                    if (obc.isPipeProduct()) {
                        obc.removeAssociatedReductionBlock(this);
                    }
                }
            }
        }

        Vector inputFiles = myFile.getInputFileNames();
        if (inputFiles != null && !inputFiles.isEmpty()) {
            Enumeration inputEnum = inputFiles.elements();
            while (inputEnum.hasMoreElements()) {
                String  nextName = (String) inputEnum.nextElement();
                comp = theModel.getObComponentByArcname(nextName);
                if (comp != null) {
                    comp.removeAssociatedReductionBlock(this);
                }
            }
        }        

        Vector masterCalibFiles = myFile.getMasterCalibFileNames();
        if (masterCalibFiles != null && !masterCalibFiles.isEmpty()) {
            Enumeration calibEnum = masterCalibFiles.elements();
            while (calibEnum.hasMoreElements()) {
                String nextName = (String) calibEnum.nextElement();
                comp = theModel.getObComponentByName(nextName);
                if (comp != null) {
                    comp.removeAssociatedReductionBlock(this);
                }
            }
        }
    }


    /**
     * Builds a new Vector on each call with the ids of the pipeline products among the base-name
     * matches; it is empty when there are none.
     */
    public Vector getProductFileNames() {

        DFSDataModel theModel = DFSDataModel.getDataModel();


        Vector result;

        OBComponent prodFile;

        result = new Vector(); // Empty Vector

        Vector foundFiles =  theModel.getObComponentByBaseName(myFile.getProductBaseName(),
                                                               myFile.getProductDirectory());

        if (foundFiles != null) {
            Enumeration foundEnum = foundFiles.elements();
            while (foundEnum.hasMoreElements()) {
                prodFile = (OBComponent) foundEnum.nextElement();
                if (prodFile != null) {
                    if (prodFile.isPipeProduct()) {
                        result.addElement(prodFile.getId());
                    }
                }
            }
        }

        return result;
    }


    public Vector getInputFileNames() {
        return myFile.getInputFileNames();
    }

    public Vector getMasterCalibFileNames() {
        return myFile.getMasterCalibFileNames();
    }

    public int getStatus() {
        return myFile.getStatus();
    }


    /**
     * Does nothing for the current notifier; null only unregisters, as cleanup uses it.
     */
    private void registerToNotifier(DataModelChangeNotifier newNot) {

        if (eventSource != newNot) { // Changing Notifier?
            if (eventSource != null) { // Had one previously?
                eventSource.removeDataModelChangeListener(this); 
            }
            if (newNot != null){
                newNot.addDataModelChangeListener(this);
            }
            eventSource = newNot;
        }
    }


    public int update() {

        // An inserted block (status 3) is removed before reloading, so insertion starts again from
        // the newly parsed content.
        if (myFile.dataRefreshRequired()) {
            /*
             *  Do reload 
             *  Dispose of all Resources
             *  Rescan data model for a new comp possibly associated to
             */

            if (getStatus() == 3) {
                removeFromDataModel();
            }

            myFile.readData();
            insertInDataModel();
        }
        // The status after reload, or the unchanged status when no refresh was needed.
        return getStatus();
    }    

    public DFSFile getSourceFile() {
        return myFile;
    }

    /**
       dataModelChanged(): Called by DataModel when event occurs.
       For the relevant events the component is re-inserted
       in the DataModel.
    */
    public void dataModelChanged(DataModelEvent ev) { 
        // Only event codes 0, 1 and 2 run the insertion again; any other event is ignored.
        if (ev.getEvent() == 0 ||    
            ev.getEvent() == 1 ||
            ev.getEvent() == 2) { 
            if (PropertyDB.getInstance().isDebug(6)) {
                System.out.println(getId()+
                                   " received dataModelChangeEvent.");
            }
            insertInDataModel();
        }
    }

    public JComponent getDisplayComponent() {
        JComponent ret = null;
        // The file is re-read on every display; status 1 is what readFile returns when the file is
        // not found.
        int status = myFile.readFile();
        if (status == 1) {
            
            // A background model update starts only if one is not already running, and the panel
            // shows a notice instead of text.
            boolean isUpdating = DFSDataModel.getDataModel().isUpdating();

            if (!isUpdating) {
                (new Thread(
                            new Runnable() {
                                public void run() {
                                    DFSDataModel.getDataModel().update();
                                }
                            }
                            )).start();
            }

            ret = new JLabel("The file has been slyly removed from the filesystem", JLabel.CENTER);
        } else {


            DFSTextFileDisplay textDisplay = 
                new DFSTextFileDisplay(this.toString(), myFile.getData());
            // The text is handed to the display panel and then released from myFile.
            myFile.freeData();

            ret = textDisplay;
        }

        return ret;
    }

    public JComponent getTreeCellComponent() {
        JLabel label = dataLabel;
        label.setText(new String(this.toString()));
        label.setForeground(Color.gray);
        label.setFont(getLabelFont()); 

        return label;
    }

    /**
     * The file address is the id, which Observation uses as the key of its component table.
     */
    public String getId() {
        return myFile.getAddress();
    }

    public void cleanup() {
        super.cleanup();
        // Unregisters before removing the file links, so no change event re-inserts the block
        // partway through cleanup.
        registerToNotifier(null);  // Unregister from notifier
        removeFileAssociations();  // Remove Dispatch
    }
}
