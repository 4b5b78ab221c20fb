/*
 * Turns one FITS file into an OB component and, once the superclass constructor has run, adds it
 * to the shared data model under program, observation, directory and telescope, unless the model's
 * filter rejects it. It also supplies a tree label coloured by pipeline-product status, gives an
 * arcfile only for non-pipeline files, and reclassifies the file against the model's rule table.
 */
package org.renvivel.gasgano.datamodel.gui;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.properties.PropertyDB;

/**
 *
 * An OBComponent coming from the original FitsFile
 *
 *
 */
public class FitsFileOBComponent extends KeywordContainerOBComponent {
    
    /**
     * Two labels, one per icon, are shared by all instances; getTreeCellComponent rewrites their
     * text, colour and font on each call.
     */
    private static JLabel rawLabel =
        new JLabel(new ImageIcon(FitsFileOBComponent.class.getResource("/org/renvivel/gasgano/gui/icons/rawfits.gif")),
                   JLabel.CENTER);
    private static JLabel redLabel =
        new JLabel(new ImageIcon(FitsFileOBComponent.class.getResource("/org/renvivel/gasgano/gui/icons/redfits.gif")),
                   JLabel.CENTER);
    
    /**
     * Create a File OB component from an original fitsfile.
     */
    public FitsFileOBComponent(String address) {
        super(address);

	long startTime = 0;
	if (PropertyDB.getInstance().isDebug(5)) {
	    startTime = System.currentTimeMillis();
	}

        // Only status 3 leads to registration, with the first two default keyword query values as
        // program and observation ids. Time is added to the shared counters only under debug level
        // 5, the same test that set startTime.
        if (getStatus() == 3) {
            addToDataModel(defaultKeywordQuery[0].getValue(),
                           defaultKeywordQuery[1].getValue(),
                           myFile.getTelescope());

	    if (PropertyDB.getInstance().isDebug(5)) {
		initTime += System.currentTimeMillis() - startTime;
		initNumber++;
	    }
        }
    }

    public void addToDataModel(String progId, String obId, String telescopeId) {
        DFSDataModel dm = DFSDataModel.getDataModel();

        // filter the component?
        if (!dm.passFilter(this)) {
            // A component the filter rejects is given status 4 and is not added.
            myFile.setStatus(4);
            return;
        }
        // Null ids get fixed placeholder names, so the component is always filed under some
        // program, observation and telescope.
        if (progId == null)
            progId = "Unknown Program";
        if (obId == null)
            obId = "Unknown Observation";
        if (telescopeId == null)
            telescopeId = "Unknown Telescope";
        
        String dir = myFile.getPath().getParent();
        dm.addObComponent(progId, obId, dir,telescopeId, this);
        
    }
    
    /**
     *  Return a JComponent for displaying this OB resource.
     */
    public JComponent getTreeCellComponent() {
        JLabel cell = null ;
        Color foreGround = null;

        if (isPipeProduct()) {
            cell = redLabel;
            foreGround = Color.red;
        } else {
            cell = rawLabel;
            foreGround = Color.blue;
        }
        cell.setText(toString());
        cell.setForeground(foreGround);
        cell.setFont(getLabelFont());
        return cell;
    }

    /**
     *  Pipeline products don't have any arcfile; an empty string is
     *  returned for them.
     */
    public String getArcfile() {
        if (isPipeProduct()) {
            return new String("");
        } else {
            return arcFile;
        }
    }

    /**
     *  Reclassifies the file and notifies the default file description.
     */
    public void classify() {

        // The file is classified first, so the default description sees the new result; with no
        // description set, nothing is notified.
        myFile.classify(DFSDataModel.getDataModel().getRuleTable());

        // update the file description
        if (getDefaultFileDescription() != null) {
            getDefaultFileDescription().classificationChanged(this);
        }

    }


}
