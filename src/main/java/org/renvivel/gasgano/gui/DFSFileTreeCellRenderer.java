/*
 * Renders each tree node as a Swing component chosen by the node's type. File, database-file and
 * results nodes supply their own component, which is returned unchanged. Every other node gets one
 * of the shared labels held by GUIUtils, picked by what kind of container it is, with its text set
 * to the node's string form and a black foreground.
 */
package org.renvivel.gasgano.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

import org.renvivel.gasgano.datamodel.InterContainer;
import org.renvivel.gasgano.datamodel.Observation;
import org.renvivel.gasgano.datamodel.Program;
import org.renvivel.gasgano.datamodel.database.DBContainer;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.gui.DBOBComponent;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.datamodel.gui.ResultsComponent;
import org.renvivel.gasgano.datamodel.gui.ResultsContainer;
import org.renvivel.gasgano.tools.SortedHashtable;

public class DFSFileTreeCellRenderer implements TreeCellRenderer {
    
    /**
     * The selected, expanded, leaf, row and hasFocus flags are never read, so the result depends
     * only on the type of value.
     */
    public Component getTreeCellRendererComponent(JTree tree,
                                                  // Tree being rendered
                                                  Object value,
                                                  // Value of the cell
                                                  boolean selected,
                                                  // Is the cell selected
                                                  boolean expanded,
                                                  // Is the cell expanded
                                                  boolean leaf,
                                                  // Is the cell a leaf node
                                                  int row,
                                                  // Row index of the cell
                                                  boolean hasFocus
                                                  // Does the cell have focus
                                                  )
    {
        // Get a new component for this cell
        JComponent cell = null;
        JLabel tmpCell = null;
        // The first matching instanceof test wins, so the order of these branches decides which
        // component a node that fits several types gets.
        if (value instanceof OBComponent) {
            
            OBComponent obc = (OBComponent)value;
            cell = obc.getTreeCellComponent();
            
        } else if (value instanceof DBOBComponent) {
            
            DBOBComponent dbobc = (DBOBComponent)value;
            cell = dbobc.getTreeCellComponent();
            
        } else if (value instanceof ResultsComponent) {
            ResultsComponent resobc = (ResultsComponent)value;
            cell = resobc.getTreeCellComponent();
        } else if (value instanceof ResultsContainer ) {
            ResultsContainer rescon = (ResultsContainer)value;
            cell = rescon.getTreeCellComponent();
        } else {
            
            // These labels are shared between calls, so the text and colour set below replace
            // whatever the previous cell was given.
            if (value instanceof InterContainer) {
                tmpCell = GUIUtils.interLabel;                
            } else if (value instanceof Observation) {
                tmpCell = GUIUtils.obLabel;
            } else if (value instanceof Program) {
                tmpCell = GUIUtils.programLabel;
            } else if (value instanceof DBContainer) {
                // These are separate ifs rather than else-ifs, so a later true flag overrides an
                // earlier one: telescope beats observation, which beats program.
                if (((DBContainer)value).isProgram()) {
                    tmpCell = GUIUtils.programLabel;
                } if (((DBContainer)value).isObservation()) {
                    tmpCell = GUIUtils.obLabel;
                } if (((DBContainer)value).isTelescope()) {
                    tmpCell = GUIUtils.telLabel;
                }
                
            } else if (value instanceof SortedHashtable) {
                
                // A SortedHashtable node gets the telescope label only if the file-system data
                // model finds a telescope with the node's string form as its name; otherwise it
                // falls back to the default label.
                if (DFSDataModel.getDataModel().findTelescope((String)value.toString()) == null) {
                    tmpCell = GUIUtils.defaultLabel;
                } else {
                    tmpCell = GUIUtils.telLabel;
                }
                
            } else {
                tmpCell = GUIUtils.defaultLabel;
            }
            
            tmpCell.setText(new String(value.toString()));
            tmpCell.setForeground(Color.black);
            
            return tmpCell;

        }
        // Components supplied by the nodes themselves are returned as they are, with no text or
        // colour set here.
        return cell;
    }
   
}
