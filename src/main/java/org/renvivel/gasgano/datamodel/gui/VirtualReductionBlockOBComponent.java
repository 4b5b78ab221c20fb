/*
 * Builds a virtual reduction block from a keyword container component and links it into the data
 * model. The constructor copies the trigger's raw frame list, master calibration names and
 * signatures, id, instrument and recipe, then calls insertInDataModel. That method runs again on
 * data model events 0, 1 or 2. If components sharing the product base name still exist, it
 * registers the block with product, input and master calibration components; otherwise it
 * unregisters the block and stops listening. getDisplayComponent renders the block text into
 * vrbData, which the panel's save button later writes to disk through saveFile.
 */
package org.renvivel.gasgano.datamodel.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.gasgano.datamodel.DataModelChangeListener;
import org.renvivel.gasgano.datamodel.DataModelEvent;
import org.renvivel.gasgano.datamodel.ReductionBlockCommon;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.filesystem.DFSFile;
import org.renvivel.gasgano.properties.PropertyDB;

public class VirtualReductionBlockOBComponent extends OBComponent implements ReductionBlockCommon, 
                                                                             DataModelChangeListener{
    
    /**
     * Input frame names from the trigger component; insertInDataModel rewrites found entries in
     * place with component ids, so the vector can hold a mix of names and ids.
     */
    private Vector rawFiles = null;
    /**
     * Ids of master calibration components found by signature, rebuilt on each registration pass.
     */
    private Vector masterCalibFiles = null;

    /** stores the signature for each master calibration */
    private Vector masterCalibSignatures = null;

    /** stores the detected master calibration file names */
    private Vector masterCalibNames;

    /** stores the resolved master calibration file names.
        if any of the calibrations is present in the datamodel,
        the name is converted to the internal id */
    private Vector masterCalibResolvedNames = null;

    /**
     * Ids of pipeline product components sharing the base name; null until a registration pass
     * runs.
     */
    private Vector productFiles = null;

    /**
     * Id of the trigger component; its base name drives every lookup, and its text up to the last
     * separator gives the directory shown.
     */
    private String productBaseName = null;
    private DFSDataModel dm = null;

    /**
     * Text built by getDisplayComponent and written unchanged by saveFile; null until the first
     * display.
     */
    private StringBuffer vrbData = null;

    // strings coming from the KeywordContainerOBComponent which created this Block
    private String myInstrument;
    private String myRecipe = null;

    // Swing component associated to this block:
    private VRBPanel panelGlob = null;

    /** FileChooser static variable */
    private static JFileChooser fileChooser = new SwingFileChooser();
    /**
     * One scroll pane shared by all blocks; each display call replaces its view, so only the last
     * displayed block is shown in it.
     */
    private static JScrollPane scrollPane = new JScrollPane();

    /* constructor */
    public VirtualReductionBlockOBComponent(KeywordContainerOBComponent triggerComp){
        Vector tmpVect = null;
        this.dm = DFSDataModel.getDataModel();
        this.rawFiles = triggerComp.getAssociatedRawFrames();
        tmpVect = triggerComp.getAssociatedMasterInfo();
        // Element 0 holds calibration names and element 1 their signatures, paired by index;
        // insertInDataModel reads both at the same index.
        this.masterCalibNames = (Vector)tmpVect.elementAt(0);
        this.masterCalibSignatures = (Vector)tmpVect.elementAt(1);
        productBaseName = triggerComp.getId();
        this.myInstrument = triggerComp.getInstrument();
        this.myRecipe = triggerComp.getAssociatedRecipeName();
        // Called only after every needed value has been copied out; the block keeps no reference
        // to the trigger component.
        triggerComp.freeHeaderMemory();
        if(PropertyDB.getInstance().isDebug(1)){
            System.out.println("Added: new VRB from "+productBaseName);
        }
        // If no component with the base name exists yet, this first call already takes the removal
        // branch.
        insertInDataModel();
    }


    public void dataModelChanged(DataModelEvent e){
        // Only event codes 0, 1 and 2 re-run the linking; any other code is ignored.
        if((e.getEvent() == 0) ||
           (e.getEvent() == 1) ||
           (e.getEvent() == 2)){
            if(PropertyDB.getInstance().isDebug(6)){
                System.out.println(productBaseName +
                                   " received dataModelChangeEvent.");
            }
            insertInDataModel();
        }
    }

    
    private void insertInDataModel(){
        Vector dataSourceSet = null;
        OBComponent dataSource = null;
        // A null or empty result means the product's components are gone and selects the removal
        // branch below.
        dataSourceSet = dm.getObComponentByBaseName(DFSFile.extractBaseName(productBaseName));

        // VRB creation from a raw file.
        if(dataSourceSet != null && dataSourceSet.isEmpty()==false){
            //------------------------
            // Virtual Block Creation
            //------------------------
            Enumeration e;

            // look for the FitsFileOBComponent among the components
            // sharing the base name of this block
            e = dataSourceSet.elements();
            
            // Stops at the first FitsFileOBComponent; non-matching entries are reset to null so
            // the scan continues, and it ends at null if none matches.
            while(dataSource == null & e.hasMoreElements()){
                dataSource = (OBComponent)e.nextElement();
                if(dataSource != null && (dataSource instanceof FitsFileOBComponent)==false){
                    dataSource = null;
                }
            }

            //------------------------
            // Register the block to all product files
            //------------------------
            productFiles = new Vector();
            if(dataSourceSet != null && dataSourceSet.isEmpty()==false){
                e = dataSourceSet.elements();
                while(e.hasMoreElements()){
                    OBComponent obc = (OBComponent)e.nextElement();
                    // Only pipeline products receive the block; productFiles was just recreated,
                    // so ids from earlier passes are dropped.
                    if(obc != null && obc.isPipeProduct()==true){
                        obc.addAssociatedReductionBlock(this);
                        this.productFiles.addElement(obc.getId());
                    }
                }
            }

            //------------------------
            // Register the block to all input files
            //------------------------
            dataSourceSet = getInputFileNames();
            if(dataSourceSet != null && dataSourceSet.isEmpty()==false){
                e =  dataSourceSet.elements();
                while(e.hasMoreElements()){
                    String compName = (String)e.nextElement();
                    // Input entries are matched by filesystem base name; unmatched names stay in
                    // the vector as they are.
                    OBComponent obc = dm.getObComponentByFilesystemBaseName(compName);
                    if(obc != null){
                        obc.addAssociatedReductionBlock(this);

                        // now substitute the compName with the file ID.
                        dataSourceSet.setElementAt(obc.getId(),dataSourceSet.indexOf(compName));
                    }
                }
            }

            //------------------------
            // Register the block to all master calibration files
            //------------------------
            this.masterCalibFiles = new Vector();
            // One resolved entry is appended per name, so indices here line up with
            // masterCalibNames.
            this.masterCalibResolvedNames = new Vector(masterCalibNames.size());
            dataSourceSet = this.masterCalibSignatures;
            for(int i=0;i<masterCalibNames.size();i++){
                OBComponent obcn = null;
                OBComponent obcs = null;
                String md5Sig = null;
                String name = (String)masterCalibNames.elementAt(i);
                // The signature vector must be at least as long as the name vector, or Vector
                // throws ArrayIndexOutOfBoundsException.
                md5Sig = (String) masterCalibSignatures.elementAt(i);
                obcs = dm.getObComponentBySignature(md5Sig);
                if(obcs != null){
                    obcs.addAssociatedReductionBlock(this);
                    this.masterCalibFiles.addElement(obcs.getId());
                }
                
                // Example: if the name lookup finds nothing but the signature matches a component
                // whose source file is named exactly like the listed name, the second branch
                // stores that component's id. If neither matches, the listed name itself is
                // stored.
                obcn = dm.getObComponentByFilesystemBaseName(name);
                // now store these info: in any case store something as calibration name;
                // in particular if a calibration is not in the Data Model
                // it will be printed as it was in the MasterCalibrations files.
                if((obcn != null) && (obcn == obcs)){
                    // name and signature resolve to the same component
                    masterCalibResolvedNames.addElement(obcn.getId());
                } else if((obcs != null) && (obcs.getSourceFile().getFileName().equals(name))){
                    //this file is loaded in the data model, the correct signature was generated
                    masterCalibResolvedNames.addElement(obcs.getId());
                } else {
                    // use the name in the block
                    masterCalibResolvedNames.addElement(name);
                }
            }
        } 
        // VRB deletion for removed raw file
        else {
            //------------------------
            // Remove the block from VRB Repository
            //------------------------
            dm.removeAssociatedVRB(DFSFile.extractBaseName(productBaseName));
            
            // This branch runs when no component shares the base name.
            if(PropertyDB.getInstance().isDebug(1)){
                System.out.println("Deleting: VRB from "+productBaseName);
            }
            
            //------------------------
            // Removes from all input files
            //------------------------
            Vector tmpSet = getInputFileNames();
            // Components are looked up by name here, unlike the registration pass, and each one
            // found drops the block.
            if(tmpSet != null && tmpSet.isEmpty()==false){
                Enumeration e = tmpSet.elements();
                while(e.hasMoreElements()){
                    String compName = (String)e.nextElement();
                    OBComponent obc = dm.getObComponentByName(compName);
                    if(obc != null){
                        obc.removeAssociatedReductionBlock(this);
                    }
                }
            }
            
            //------------------------
            // Removes from all master calibration files
            //------------------------
            dataSourceSet = this.masterCalibSignatures;
            // Master calibrations are unlinked by signature only; the names are not consulted.
            if(dataSourceSet != null && dataSourceSet.isEmpty()==false){
                Enumeration e = dataSourceSet.elements();
                while(e.hasMoreElements()){
                    OBComponent obc = dm.getObComponentBySignature((String)e.nextElement());
                    if(obc != null){
                        obc.removeAssociatedReductionBlock(this);
                    }
                }
            }
            
            //------------------------
            // Self removes from data model listeners on the DataModel 
            // - since this class implements the dataModelListener interface
            //------------------------
            dm.removeDataModelChangeListener(this);
        }
    }


    //------------------            
    // getter methods
    //------------------
    public Vector getProductFileNames(){
        return productFiles;
    }
    
    
    public Vector getInputFileNames(){
        return rawFiles;
    }


    public Vector getMasterCalibFileNames(){
        return masterCalibFiles;
    }
    

    /** Returns a string with the ReductionBlock Identifier */
    public String getId(){
        // Built from the base name alone, so two blocks with the same base name get the same id.
        return "Virtual Reduction Block: ("+DFSFile.extractBaseName(productBaseName)+")";
    }


    /** Returns an int specifying the status of the reduction Block */
    public int getStatus(){
        return 0;
    }

    public DFSFile getSourceFile(){
        return null;
    }

    public int update(){
        return 1;
    }
    
    public JComponent getDisplayComponent(){
        JComponent rc = null;
        
        // A fresh buffer on each call, so saveFile writes the text of the most recent display.
        vrbData = new StringBuffer();
        Enumeration e = null;

        // Policies are reset on every call because the pane is shared by all blocks.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        vrbData.append("recipe: "+myRecipe+"\n\n");
        vrbData.append("instrument: "+myInstrument+"\n");
        vrbData.append("\n");
        // Keeps the text up to and including the last separator. For example, "/data/raw/ABC.fits"
        // gives "/data/raw/", and a name with no separator gives an empty string because
        // lastIndexOf returns -1.
        vrbData.append(productBaseName.substring(0,productBaseName.lastIndexOf(File.separatorChar)+1));
        vrbData.append(DFSFile.extractBaseName(productBaseName)+"\n\n");
        
        vrbData.append("{\n");   
        // One line per input entry; the classification is appended only for
        // KeywordContainerOBComponent entries, otherwise an empty string follows the space.
        e = this.getInputFileNames().elements();   
        while(e.hasMoreElements()){   
            String compName = (String)e.nextElement();   
            String classification = "";     
            if(dm.getObComponentByName(compName) instanceof KeywordContainerOBComponent){   
                classification = ((KeywordContainerOBComponent)dm.getObComponentByName(compName)).getClassification();  
            }
            vrbData.append(compName+" "+classification+"\n");    
        }   
        vrbData.append("}");   
        vrbData.append("\n\n");   
        vrbData.append("{\n");   
        // Lists calibrations as resolved in the last registration pass, using ids where a
        // component was found and raw names otherwise.
        e = this.masterCalibResolvedNames.elements();   
        while(e.hasMoreElements()){   
            String compName = (String)e.nextElement();   
            String classification = "";     
            if(dm.getObComponentByName(compName) instanceof KeywordContainerOBComponent){   
                classification = ((KeywordContainerOBComponent)dm.getObComponentByName(compName)).getClassification();   
            }   
            vrbData.append(compName+" "+classification+"\n");   
        }   
        vrbData.append("}");

        // A new panel is built on each call; panelGlob is also the parent for saveFile's dialogs.
        panelGlob = new VRBPanel(this, this.getId(), this.vrbData.toString());
        scrollPane.setViewportView(panelGlob);

        rc = scrollPane;
        return rc;
    }
    

    public JComponent getTreeCellComponent(){
        return new JLabel("PIPPO");
    }
    
    
    /**
     * Returns false when the user cancels the overwrite, the file is write protected, or writing
     * throws. A write error is reported to the user in a message dialog.
     */
    private boolean saveFile(File checkFile){
        FileWriter fileOutputStream = null;
        
        String fileName = checkFile.getName();
        // An existing writable file needs the user's confirmation; a file that does not exist is
        // written without asking.
        if(checkFile.exists() && checkFile.canWrite()){
            if(JOptionPane.showConfirmDialog(panelGlob,
                                             "The target file "+fileName+" exists, overwrite ?",
                                             "write VRB to file",
                                             JOptionPane.OK_CANCEL_OPTION)!= JOptionPane.OK_OPTION)
                return false;
        }
        // An existing file that cannot be written is refused with a message and is not touched.
        if(checkFile.exists() && checkFile.canWrite()==false){
            JOptionPane.showMessageDialog(panelGlob, 
                                          "The target file "+fileName+" exists and is write protected\n");
            return false;
        }
        try{
            fileOutputStream = new FileWriter(checkFile.getAbsolutePath());
            // Writes the whole buffer in one call, so the file matches the text shown in the
            // panel.
            fileOutputStream.write(this.vrbData.toString(),0,vrbData.length());
            fileOutputStream.close();
        }catch(IOException ioe){
            JOptionPane.showMessageDialog(panelGlob,
                                          "Could not write the target file "+fileName+"\n"+ioe.getMessage());
            return false;
        }finally{
            if(fileOutputStream != null){
                try{
                    fileOutputStream.close();
                }catch(IOException ioe){
                    // already closed or closing failed; the outcome was set above
                }
            }
        }      
        return true;
    }
/***************************************************************************
*       VRBPanel: shows the block text with a button to save it to a file
****************************************************************************/
    private static class VRBPanel extends JPanel implements ActionListener{
        JButton dumpToFile = null;
        JPanel tmpPanel = null;
        JPanel tmpPanel2 = null;
        String saveLabel = "save to file";
        private final VirtualReductionBlockOBComponent block;
        
        public VRBPanel(VirtualReductionBlockOBComponent block, String title, String data){

            super(new BorderLayout());
            this.block = block;
            dumpToFile = new JButton(saveLabel);
            dumpToFile.setPreferredSize(new Dimension(130,30));
            dumpToFile.addActionListener(this);
            // The empty label fills the first of eight equal rows, the button takes the second,
            // and the remaining rows stay blank, which keeps the button near the top and small.
            tmpPanel = new JPanel(new GridLayout(8,1));
            tmpPanel.add(new JLabel(""));
            tmpPanel.add(dumpToFile);
            tmpPanel.setBorder(new EmptyBorder(4,4,4,4));

            tmpPanel2 = new JPanel(new BorderLayout());

            this.add(new DFSTextFileDisplay(title,data),BorderLayout.CENTER);
            this.add(tmpPanel, BorderLayout.EAST);
        }
        
        public void actionPerformed(ActionEvent event){
            if(event.getActionCommand() == saveLabel){
                // The suggested name is "VRB-" followed by the block's base name and ".rb".
                String fileName = "VRB-"+DFSFile.extractBaseName(block.productBaseName)+".rb";
                // The chooser is static and shared, so title, button text and selection are set
                // again before each use.
                VirtualReductionBlockOBComponent.fileChooser.setDialogTitle("save virtual reduction block to a file");
                VirtualReductionBlockOBComponent.fileChooser.setApproveButtonText("save");
                VirtualReductionBlockOBComponent.fileChooser.setSelectedFile(new File(fileName));
                VirtualReductionBlockOBComponent.fileChooser.setMultiSelectionEnabled(false);
                // An open dialog is used with its approve button relabelled "save"; on cancel
                // nothing is written.
                if(VirtualReductionBlockOBComponent.fileChooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION){
                    if(VirtualReductionBlockOBComponent.fileChooser.getSelectedFile() != null){
                        block.saveFile(VirtualReductionBlockOBComponent.fileChooser.getSelectedFile());
                    }
                }
            }
        }
    }
}
