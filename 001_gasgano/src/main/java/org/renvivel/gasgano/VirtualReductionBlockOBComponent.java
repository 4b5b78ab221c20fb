/*
 * Represents a virtual reduction block: it is built from a header-bearing component whose raw
 * frames, master calibration names and signatures, recipe, instrument and id it copies, then links
 * itself into the shared DataModel. insertInDataModel runs at construction and again on data model
 * events 0, 1 and 2. Each run either associates this block with the product, raw input and master
 * calibration components it can resolve, or, when no component matches the product base name,
 * detaches from them and stops listening. getDisplayComponent renders the block as text into
 * vrbData and shows it in a VRBPanel, whose save button hands that same text to saveFile. saveFile
 * therefore writes whatever the last display call produced.
 */
package org.renvivel.gasgano;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

/**
 * Acts as both a reduction block node and a DataModel listener, so one object is both displayed
 * and kept in step with model changes.
 */
public class VirtualReductionBlockOBComponent extends OBComponent 
implements ReductionBlockCommon, DataModelChangeListener {

    /**
     * Vector of input file names from the source component; insertInDataModel overwrites resolved
     * entries in place with component ids, and getInputFileNames returns this same vector.
     */
    private Vector rawFiles;
    private Vector masterCalibFiles;
    /**
     * Index-aligned with masterCalibNames: entry k is the signature of master k.
     */
    private Vector masterCalibSignatures;
    private Vector masterCalibNames;
    /**
     * Rebuilt on each insert with one entry per master name, holding either a component id or the
     * raw name when resolution fails.
     */
    private Vector masterCalibResolvedNames;
    /**
     * Ids of pipeline-product components found under the product base name, recreated on each
     * insert.
     */
    private Vector productFiles;
    /**
     * Id of the source component; lookups and getId use DFSFile.extractBaseName of it, and the
     * display also shows its directory prefix.
     */
    private String productBaseName;
    // the data model
    private DataModel dm;
    /**
     * Filled by getDisplayComponent and written verbatim by saveFile.
     */
    private StringBuffer vrbData;
    private String myInstrument;
    private String myRecipe;
    /**
     * Used as the parent of the dialogs raised by saveFile.
     */
    private VRBPanel panelGlob;

    /**
     * The panel describing the virtual Reduction Block
     */
    private static class VRBPanel extends JPanel implements ActionListener  {
        private VirtualReductionBlockOBComponent owner;
        JButton dumpToFile; 
        JPanel tmpPanel; // some cosmetics
        JPanel tmpPanel2; // some cosmetics

        String saveLabel;
        
        /**
         * Construct the VRB panel.
         */
        public VRBPanel(VirtualReductionBlockOBComponent owner, String title, String vrb) {
            super(new BorderLayout());
            this.owner = owner;
            this.owner = owner;
            
            saveLabel = "save to file";
            dumpToFile = new JButton(saveLabel);
            dumpToFile.setPreferredSize(new Dimension(130, 30));
            dumpToFile.addActionListener(this);
            
            // GridLayout gives every cell the same height, so the blank label and seven cells of
            // rows keep the button at one eighth of the column, near the top.
            tmpPanel = new JPanel(new GridLayout(8, 1));
            tmpPanel.add(new JLabel(""));
            tmpPanel.add(dumpToFile);
            tmpPanel.setBorder(new EmptyBorder(4,4,4,4));
            
            tmpPanel2 = new JPanel(new BorderLayout());
            add(new DFSTextFileDisplay(title, vrb), BorderLayout.CENTER);
            add(tmpPanel, BorderLayout.EAST);
        }

        public void actionPerformed(ActionEvent evt) {
            // Compares references; this matches because the button was created from this same
            // String object, which serves as its default action command.
            if (evt.getActionCommand() == saveLabel) {
                // Suggests VRB- followed by the product base name and the .rb suffix as the
                // default target.
                String defaultName = (new StringBuffer()).append("VRB-")
                .append(DFSFile.extractBaseName(owner.productBaseName)).append(".rb").toString();
                
                fileChooser.setDialogTitle("save virtual reduction block to a file");
                fileChooser.setApproveButtonText("save");
                fileChooser.setSelectedFile(new File(defaultName));
                // An open dialog relabelled save; only an approved choice with a selected file
                // reaches saveFile.
                int returnVal = fileChooser.showOpenDialog(this);
                
                if (returnVal == JFileChooser.APPROVE_OPTION &&
                    fileChooser.getSelectedFile()!= null ) {
                    owner.saveFile(fileChooser.getSelectedFile());
                };
            }        
        }
  
    }
    
    /**
     * Both fields are static, so every block shares one chooser, which keeps its last directory,
     * and one scroll pane whose view is replaced by each display call.
     */
    private static JFileChooser fileChooser = new JFileChooser();
    private static JScrollPane scrollPane = new JScrollPane();
    
    public  VirtualReductionBlockOBComponent(HasHeaderOBComponent el){
        Vector v;
        
        dm = DataModel.getDataModel();
        rawFiles = el.getAssociatedRawFrames(); 
        v = el.getAssociatedMasterInfo();
        // Element 0 of the master info holds the names and element 1 the signatures, in matching
        // order.
        masterCalibNames = (Vector) v.elementAt(0);
        masterCalibSignatures = (Vector) v.elementAt(1);
        
        productBaseName = el.getId();
        myInstrument = el.getInstrument();
        myRecipe = el.getAssociatedRecipeName();
        
        // Called only after every value is copied out, since later reads could need the header.
        el.freeHeaderMemory();
           
        if (Application.suitsDebug(1)) {
            System.out.println( 
                (new StringBuffer())
                .append("Added: new VRB from ")
                .append(productBaseName).toString()
            );
        }
        // Resolves or tears down the block at once, before any model event arrives.
        insertInDataModel();
      
    }
     
    /**
     * Event codes 0, 1 and 2 trigger a full re-resolution; all other codes are ignored.
     */
    public void dataModelChanged(DataModelEvent evt) {
        if ((evt.getEvent() == 0) 
		    ||
            (evt.getEvent() == 1) 
		    || 
	        (evt.getEvent() == 2)) 
        {
            // rebuild the children list if something relevant happens
            if (Application.suitsDebug(6)) {
                System.out.println(productBaseName  + " received dataModelChangeEvent.");
            }
            insertInDataModel();
        }
    }

	private void insertInDataModel() {
        OBComponent productComponent = null;
        OBComponent iterComponent = null;
        String iterName;
        
        // Candidates sharing the product base name; an empty result means the product has left the
        // model.
        Vector v  = dm.getObComponentByBaseName(DFSFile.extractBaseName(productBaseName));
        // first of all find the product
        if ((v == null) || (v.isEmpty())) {
            // no product?
            // does not seem so nice.. 
            // remove this and quit
            dm.removeAssociatedVRB(DFSFile.extractBaseName(productBaseName));
            if (Application.suitsDebug(1)) {
                System.out.println( 
                    (new StringBuffer())
                    .append("Deleting: VRB from ")
                    .append(productBaseName).toString()
                );
            }
            // 1st de-register from input files' objects
            v = getInputFileNames();
            if ((v != null) && (!v.isEmpty())) {
                /* loop on raw files */
                for (Enumeration e = v.elements();e.hasMoreElements();) {
                    iterName = (String) e.nextElement();
                    iterComponent = dm.getObComponentByName(iterName);
                    if (iterComponent != null) {
                         iterComponent.removeAssociatedReductionBlock(this);
                    }
                }
            }
        
            /* get the master calib objects and de-associate this reduction block */
            v = masterCalibSignatures;
            if ((v != null) && (!v.isEmpty())) {
                iterName = null;
                /* loop on signatures to find the objects in the data model */
                for (Enumeration e = v.elements();e.hasMoreElements();) {
                    iterName = (String) e.nextElement();
                    iterComponent = dm.getObComponentBySignature(iterName);
                    if (iterComponent != null) {
                        iterComponent.removeAssociatedReductionBlock(this);
                    }
                }
            }
            // assert: the object unsubscribes from DM events
            dm.removeDataModelChangeListener(this);
            return;
        }
        
        // product found
        
        
        /* scan VRB elements ====================================================================*/
        /* loop on the obj candidates, search for a fits */
        for (Enumeration e = v.elements();(productComponent == null) 
            && e.hasMoreElements();) {
            productComponent = (OBComponent) e.nextElement();
            if ((productComponent != null) && (!(productComponent instanceof FitsFileOBComponent))) {
                    productComponent = null;
            } 
        }
        
        /* we check files for the product */
        productFiles = new Vector();
        if ((v != null) && (!v.isEmpty())) {
            /* loop on product candidates */
            for (Enumeration e = v.elements();e.hasMoreElements();) {
                iterComponent = (OBComponent) e.nextElement();
                if ((iterComponent != null) && (iterComponent.isPipeProduct())) {
                    iterComponent.addAssociatedReductionBlock(this);
                    productFiles.addElement(iterComponent.getId());
                }
            }
        }
        
        /* get the raw files and associate this reduction block */
        v = getInputFileNames();
        if ((v != null) && (!v.isEmpty())) {
            iterName = null;
            /* loop on filename to find the objects in the data model */
            for (Enumeration e = v.elements();e.hasMoreElements();) {
                iterName = (String) e.nextElement();
                // Retrieve the object based on the basename
                iterComponent = dm.getObComponentByFilesystemBaseName(iterName);
                if (iterComponent != null) {
                    iterComponent.addAssociatedReductionBlock(this);
                    v.setElementAt(iterComponent.getId(), v.indexOf(iterName));
                }
            }
        }
        
        /* get the master calib objects and associate this reduction block */
        masterCalibFiles = new Vector();
        // Sets capacity only; entries are appended one per master below.
        masterCalibResolvedNames = new Vector(masterCalibNames.size());
        Vector vSign = masterCalibSignatures;
        OBComponent resolvedByFilesystemBaseName = null;
        OBComponent resolvedBySignature = null;
        String masterName;
        String masterNameSign;
        // Walks names and signatures in parallel, so masterCalibSignatures must have at least as
        // many entries as masterCalibNames.
        for( int k=0; k<masterCalibNames.size(); k++ ) {
            resolvedByFilesystemBaseName = null;
            resolvedBySignature = null;
            masterName = (String)masterCalibNames.elementAt(k);
            masterNameSign = (String)masterCalibSignatures.elementAt(k);
                        
            // Only the signature match decides association and the entry in masterCalibFiles; the
            // base-name lookup affects only the displayed name.
            resolvedBySignature = dm.getObComponentBySignature( masterNameSign );
            if( resolvedBySignature!=null ) {
                resolvedBySignature.addAssociatedReductionBlock(this);
                masterCalibFiles.addElement(resolvedBySignature.getId());
            }
            
            resolvedByFilesystemBaseName = dm.getObComponentByFilesystemBaseName( masterName );
            
            // The id is used when both lookups agree, or when the signature match's file name
            // equals the master name; otherwise the raw name is kept. For name m.fits whose
            // signature object reads m.fits while the base-name lookup finds another object, the
            // signature object's id is listed.
            if ( (resolvedByFilesystemBaseName!=null) && (resolvedByFilesystemBaseName == resolvedBySignature) ) {
                masterCalibResolvedNames.addElement( resolvedByFilesystemBaseName.getId() );
            } else {
                if (resolvedBySignature != null) {
                    if(resolvedBySignature.getSourceFile().getFileName().equals(masterName)) {
                        masterCalibResolvedNames.addElement( resolvedBySignature.getId() );
                    } else {
                        masterCalibResolvedNames.addElement( masterName );
                    }
                } else {
                    masterCalibResolvedNames.addElement( masterName );
                }
            }
        }
        
        // assert: the object uses DM events
    }


    /**
     * Get all children.
     * Children are the products of this Virtual Reduction Block
     * @return a vector whose elements are the tree node children
     */
    public Vector getProductFileNames() {
        // Returns the live vector, rebuilt by each insert.
        return productFiles;
    }
    
    public Vector getInputFileNames() {
        return rawFiles;
    }

    public Vector getMasterCalibFileNames() {
        return masterCalibFiles;
    }

    public String getId() {
        // For a product base name B the id is "Virtual Reduction Block: (B)".
        StringBuffer id = (new StringBuffer()).append("Virtual Reduction Block: (");
        id.append(DFSFile.extractBaseName(productBaseName));
        id.append(")");
        return id.toString();
    }

    public int getStatus() {
        return 0;
    }

    /**
     * The block has no file of its own.
     */
    public DFSFile getSourceFile(){
        return null;
    }

    public int update() {
        return 1;
    }
    
    /**
     * Builds recipe, instrument and product path lines, then a braced block of inputs and a braced
     * block of resolved masters, each line being a name plus its classification.
     */
    public  JComponent getDisplayComponent(){ 
        String title = null;
        vrbData = new StringBuffer();
        String lineBuffer = null;
        JPanel retVal = null;
        
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        
        vrbData.append( (new StringBuffer())
                            .append("recipe: ")
                            .append(myRecipe)
                            .append("\n\n").toString()
        );
        vrbData.append( (new StringBuffer())
                            .append("instrument: ")
                            .append(myInstrument)
                            .append("\n").toString()
        );
        vrbData.append("\n");
        // Keeps the path up to and including the last separator; with no separator lastIndexOf
        // gives -1, so substring(0, 0) yields an empty prefix.
        vrbData.append((new StringBuffer())
                            .append(productBaseName.substring(0, 
                                productBaseName.lastIndexOf(File.separatorChar) + 1))
                            .append(DFSFile.extractBaseName(productBaseName))
                            .append("\n\n").toString());
        vrbData.append("{\n");
        for (Enumeration e = getInputFileNames().elements(); e.hasMoreElements();) {
            lineBuffer = (String) e.nextElement();
            String  ofClass="";
            // Classification is added only for header-bearing components; other names get an empty
            // string, leaving a trailing space.
            if (dm.getObComponentByName(lineBuffer) instanceof HasHeaderOBComponent) {
                ofClass = ((HasHeaderOBComponent) dm.getObComponentByName(lineBuffer)).getClassification();
            }
            vrbData.append((new StringBuffer()).append(lineBuffer)
                                .append(" ")
                                .append(ofClass)
                                .append("\n").toString());
        }
        vrbData.append("}");
        vrbData.append("\n\n");
        vrbData.append("{\n");
        // Master lines use resolved names, so unresolved raw names find no component and carry no
        // classification.
        Enumeration e2 = masterCalibResolvedNames.elements();
        while (e2.hasMoreElements()) {
            lineBuffer = (String) e2.nextElement();
            String  ofClass="";
            if (dm.getObComponentByName(lineBuffer) instanceof HasHeaderOBComponent) {
                ofClass = ((HasHeaderOBComponent) dm.getObComponentByName(lineBuffer)).getClassification();
            }
            vrbData.append((new StringBuffer()).append(lineBuffer)
                                .append(" ")
                                .append(ofClass)
                                .append("\n").toString());
        }
        vrbData.append("}");
        /* create the panel */
        panelGlob = new VRBPanel(this, getId(), vrbData.toString());
        // Replaces the view of the shared scroll pane, so only the most recently displayed block
        // is visible in it.
        scrollPane.setViewportView(panelGlob);
        return scrollPane;
    }
    public  JComponent getTreeCellComponent(){
        return new JLabel("PIPPO");
    }

    /*
     * save data to file, called by action performed
     * @param file the target filename
     * @return true if write is sucessfull
     */
    private boolean saveFile(File file) {
        // Returns false on cancel, on a write-protected target or on an I/O error, and true only
        // after a full write.
        boolean retVal = false;
        String nullString = null;
        String fileName = file.getName();
        
        if(file.exists() && file.canWrite()) {
            // OK_OPTION and YES_OPTION share the value 0, so comparing against YES_OPTION detects
            // OK; any other choice or closing the dialog aborts.
            if (javax.swing.JOptionPane.showConfirmDialog(panelGlob, new StringBuffer()
                .append("The target file ").append(fileName)
                .append(" exists, overwrite ?").toString(), 
                "write VRB to file", javax.swing.JOptionPane.OK_CANCEL_OPTION)
                != javax.swing.JOptionPane.YES_OPTION
            ) {
                return retVal;
            }
        }
        if(file.exists() && !file.canWrite()) {
            javax.swing.JOptionPane.showMessageDialog(panelGlob,
                new StringBuffer()
                .append("The target file ").append(fileName)
                .append(" exists and is write protected\n").toString());
            return retVal;
        }
        /* effective write */
        try {
            // FileWriter uses the platform default encoding and replaces any existing content.
            FileWriter outputFile = 
                    new FileWriter(file.getAbsolutePath());
            try {
                outputFile.write(vrbData.toString(), 0, vrbData.length());
            } finally {
                outputFile.close();
            }
            retVal = true;
        } catch (java.io.IOException e) {
            javax.swing.JOptionPane.showMessageDialog(panelGlob,
                new StringBuffer()
                .append("Cannot write the target file ").append(fileName)
                .append(":\n").append(e.getMessage()).toString());
        }
        return retVal;
    }

}
