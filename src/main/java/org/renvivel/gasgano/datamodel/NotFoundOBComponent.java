/*
 * Stands in the data model for a file name that has no loaded file. It reports a fixed status of 1
 * and has no source file. It displays its text form together with a fixed message saying the file
 * is not among the application's files.
 */
package org.renvivel.gasgano.datamodel;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.renvivel.gasgano.datamodel.filesystem.DFSFile;
import org.renvivel.gasgano.datamodel.gui.OBComponent;

/**
 * Represents one of the GASGANO data model components. This specific
 * element acts as a placeholder for FITS Files that have not been loaded.
 */
public class NotFoundOBComponent extends OBComponent {
    
    private String fileName = null;
    
    private static final String fileMissingMessage = new String(
	    "This file has not been included in the set of " +
	    "files currently in the application.");
    
    public NotFoundOBComponent(String name) {
	super();
	fileName = name;
    }
    
    public int getStatus()
    {
        return 1;
    }

    /**
     * ExprFilter rejects this component, because null is not a FitsFile instance.
     */
    public DFSFile getSourceFile()
    {
        return null;
    }

    /**
     * A missing file has nothing to refresh, so update just returns the fixed status.
     */
    public int update()
    {
        return getStatus();
    }

    public JComponent getDisplayComponent()
    {
        JPanel panel = new JPanel(new FlowLayout());
	JLabel label = new JLabel(toString(), JLabel.CENTER);
        label.setForeground(Color.black);
        // The text label and the message label are stacked in a vertical box, which the flow
        // layout centres.
        Box center = Box.createVerticalBox();
        center.add(label);

        label = new JLabel(fileMissingMessage, JLabel.CENTER);
        label.setForeground(Color.black);
        center.add(label);
        label.setForeground(Color.black);
        panel.add(center);
        return panel;
    }

    public JComponent getTreeCellComponent()
    {
	JLabel cell = new JLabel(this.toString(),
	    new ImageIcon(NotFoundOBComponent.class.getResource(
		"/org/renvivel/gasgano/gui/icons/data.gif")),
		JLabel.CENTER);
	cell.setFont(getLabelFont());
	return cell;
    }

    public String getId() {
	return fileName;
    }
}
