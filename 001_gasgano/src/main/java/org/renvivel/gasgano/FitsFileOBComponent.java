package org.renvivel.gasgano;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class FitsFileOBComponent extends HasHeaderOBComponent {
	
	/** Creates the component for the given file and adds it to the data model
	if its header was read completely.
	*/
	public FitsFileOBComponent(String fullPath) {
		super(fullPath);
		// get initialization timer value
		long t=0;
		if (Application.suitsDebug(5)) {
			t = System.currentTimeMillis();
		}		
		// add to data model
		if (getStatus() == 3) {
			addToDataModel(defaultKeywordQuery[0].getValue() ,defaultKeywordQuery[1].getValue(),
						   myFile.getTelescope());
			if (Application.suitsDebug(5)) {
				initTime += System.currentTimeMillis()-t;
				initNumber++;
			}
		} 
	}
	
	/** add the fits file object to the data model based object
	*/
	protected void addToDataModel(String kqKey , String kqValue, String telescope) {
		DataModel dataModel = DataModel.getDataModel();
        // Files rejected by the data model's filter get status 4 and are never added.
        if (!dataModel.passFilter(this)) {
            // don't add filtered out files!
            myFile.setStatus(4);
            return;
        }
        // Missing query values are replaced by fixed labels, so the data model never receives a
        // null key.
        if (kqKey == null) { kqKey= "Unknown Program"; }
        if (kqValue == null) { kqValue= "Unknown Observation"; }
		if (telescope == null) {
			telescope = "Unknown Telescope";
		}
        dataModel.addObComponent(kqKey,kqValue,myFile.getPath().getParent(),telescope,this);
	}
	
	public JComponent getTreeCellComponent() {
		Color col = null;
		JLabel testLabel = null;
		if (isPipeProduct()) {
			testLabel = Application.redLabel;
			col = Color.red;
		} else {
			testLabel = Application.rawLabel; // raw (fits) file
			col = Color.blue;
		}
		testLabel.setText(toString());
		testLabel.setForeground(col);
		testLabel.setFont(getLabelFont());
		return testLabel;
	}

	public String getArcfile() {
		// Pipeline products always report an empty arcfile name.
		if (isPipeProduct()) {
			return new String("");
		} else {
			return arcFile;
		}
	}

	public void classify() {
		// This reclassifies with the data model's current rule table, then notifies the default
		// file description, when one exists, of the change.
		myFile.classify(DataModel.getDataModel().getRuleTable());
		if (OBComponent.getDefaultFileDescription() != null) {
			OBComponent.getDefaultFileDescription().classificationChanged(this);
		}
	}


}
