/*
 * Shows the results of an executed command as a tree table and lets the user act on the selected
 * result nodes. A right press on an already selected leaf, seen by CustomListener, stores that
 * node and opens a file pop-up menu. Clicks on that menu come back to actionPerformed, which
 * either hands the selected ids to the main display for retrieval or builds a shell command from a
 * PropertyDB template and runs it with Exec. CustomListener takes mouse events from another
 * component, shifts them by a vertical offset and forwards them to the deepest component under the
 * pointer. For non-leaf rows it expands, collapses or selects whole subtrees itself. Both
 * selection getters fill one static Vector that every instance shares.
 */
package org.renvivel.gasgano;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.renvivel.gasgano.datamodel.gui.FitsFileOBComponent;
import org.renvivel.gasgano.datamodel.gui.KeywordContainerOBComponent;
import org.renvivel.gasgano.datamodel.gui.ResultsComponent;
import org.renvivel.gasgano.gui.DFSFileTreeCellRenderer;
import org.renvivel.gasgano.gui.JTreeTable;
import org.renvivel.gasgano.gui.ResultsTreeTableModel;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.Exec;

/**
* Tree table showing the results of an executed command,
* with pop-up menus for custom commands and file retrieval.
*/

public class ResultsTreeTable extends JTreeTable implements ActionListener {

    /**
     * Cleared and refilled by getSelectedFiles and getSelectedOBComponents; being static it is
     * shared by all instances, so the Vector one call returns is emptied by the next call to
     * either getter.
     */
    private static Vector selectionVector = new Vector();

    protected static boolean menuActive = false;
    protected String selectedDir;

    /**
     * Shown by CustomListener on a right press over an already selected leaf; holds the first two
     * custom commands and the retrieve item.
     */
    private JPopupMenu filePopUpMenu;
    /**
     * Holds the third and fourth custom commands; CustomListener only hides it, when the pointer
     * enters a tree table.
     */
    private JPopupMenu containerPopUpMenu;

    /**
     * Tree node last right-clicked in CustomListener; its string form is appended to the third and
     * fourth custom commands.
     */
    private Object popUpDBComponent;
    private GasganoDisplay mainDisplay;

    /**
     * Compared with the action command in actionPerformed; a JMenuItem's action command defaults
     * to its text, so the label itself routes the click.
     */
    private String retrieveLabel = "Retrieve file(s)";


    public ResultsTreeTable(ResultsTreeTableModel modelParam, GasganoDisplay newMainDisplay) {

        // create the table
        super(modelParam);

        // set selection model for the tree the table is based on
        getTree().getSelectionModel().setSelectionMode (TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

          getTree().setCellRenderer(new DFSFileTreeCellRenderer());

        // set the single table model instance (recreated every time a tree is
        // parsed) for tree and table to update
        modelParam.setTree(getTree());

        // Vertical gap of one pixel. Table rows stay rowHeight apart, which the listener's row
        // arithmetic relies on.
        setIntercellSpacing(new Dimension(5, 1));

        // set column widths
        setColumnWidths();

        // The menu item texts are read from PropertyDB once here, while actionPerformed re-reads
        // the same keys on every click to match them.
        setupPopUpMenu();

        // Used only by the retrieve action in actionPerformed.
        mainDisplay = newMainDisplay;
    }


    /**
     * Gives column 0 a minimum width of 370 pixels; the other columns keep their defaults.
     */
    public void setColumnWidths() {
        TableColumn column = null;

        column = getColumnModel().getColumn(0);
        column.setMinWidth(370);
    }


    /**
    * Returns the ids of all the selected result files.
    */
    public Vector getSelectedFiles() {

        // Reuses the shared static Vector instead of allocating one, so the result of an earlier
        // getSelectedOBComponents call is lost here.
        Vector aRetrievedVector = selectionVector;
        aRetrievedVector.removeAllElements();

        Object node = null;

        // get the selection paths
       TreePath[] selected = getTree().getSelectionPaths();

       // With nothing selected getSelectionPaths returns null and the emptied Vector is returned.
       if (selected != null) {

            for (int i = 0; i < (selected.length); i++) {
                node = selected[i].getLastPathComponent();

                // in theory, this should always be true
                if (node instanceof ResultsComponent) {
                    // Only the id is collected, not the node; actionPerformed turns these ids into
                    // command arguments or retrieval requests.
                    aRetrievedVector.addElement(((ResultsComponent) node).getId());
                }
            }
        } else {
            return aRetrievedVector;
        }
        return aRetrievedVector;
    }



    /**
     * Every item uses this table as its listener. The order of the MENU_CUSTOMn keys matters,
     * because actionPerformed treats numbers 1 and 2 as commands over the selected files and 3 and
     * 4 as commands over the right-clicked node.
     */
    private void setupPopUpMenu() {
          filePopUpMenu = new JPopupMenu();
          containerPopUpMenu = new JPopupMenu();

          JMenuItem aMenuItem = null;

          aMenuItem = new JMenuItem(PropertyDB.getInstance().getProperty("MENU_CUSTOM1_LBL"));
          filePopUpMenu.add(aMenuItem);
          aMenuItem.addActionListener(this);

          aMenuItem = new JMenuItem(PropertyDB.getInstance().getProperty("MENU_CUSTOM2_LBL"));
          filePopUpMenu.add(aMenuItem);
          aMenuItem.addActionListener(this);

          filePopUpMenu.addSeparator();

          aMenuItem = new JMenuItem(retrieveLabel);
          filePopUpMenu.add(aMenuItem);
          aMenuItem.addActionListener(this);



          aMenuItem = new JMenuItem(PropertyDB.getInstance().getProperty("MENU_CUSTOM3_LBL"));
          containerPopUpMenu.add(aMenuItem);
          aMenuItem.addActionListener(this);

          aMenuItem = new JMenuItem(PropertyDB.getInstance().getProperty("MENU_CUSTOM4_LBL"));
          containerPopUpMenu.add(aMenuItem);
          aMenuItem.addActionListener(this);
      }



    /**
    * Returns all the selected ResultsComponents.
    */
    public Vector getSelectedOBComponents() {

        // Same shared Vector as getSelectedFiles, but the nodes themselves are stored rather than
        // their ids.
        Vector aRetrievedVector = selectionVector;
        aRetrievedVector.removeAllElements();
        Object node = null;
        // get the selection paths
       TreePath[] selected = getTree().getSelectionPaths();
       if (selected != null) {

            for (int i = 0; i < (selected.length); i++) {
                node = selected[i].getLastPathComponent();
                // in theory, this should always be true
                if (node instanceof ResultsComponent) {
                    aRetrievedVector.addElement(node);
                }
            }
        } else {
            return aRetrievedVector;
        }
        return aRetrievedVector;
    }


    /**
     * Returns the instrument shared by the selected FITS file nodes, or null when they disagree;
     * other node types are ignored. The first FITS node fixes the value, even if it is null, and
     * later nodes with a null instrument are skipped. Example: instruments A, null, A give A; A, B
     * give null; null, A give null because A.equals(null) is false. With no FITS node selected the
     * result is null.
     */
    public String getSelectedInstrument() {
        Vector observationBlocks = getSelectedOBComponents();
        // Counts FITS nodes seen so far, so zero marks the first one.
        int numSkipped = 0;
        String instrument = null;

        for (int i = 0; i < (observationBlocks.size()); i++) {
            if (observationBlocks.elementAt(i) instanceof
                        FitsFileOBComponent) {
                KeywordContainerOBComponent theObject =
                  (FitsFileOBComponent) observationBlocks.elementAt(i);
                // it is the first item...
                if (numSkipped == 0) {
                    instrument = theObject.getInstrument();
                    numSkipped++;
                } else {
                    numSkipped++;

                    // check if it has a meaningful value
                    // otherwise, ignore
                    if (theObject.getInstrument() != null) {
                        if (!theObject.getInstrument().equals(instrument)) {
                        // not all files are for the same instrument.
                            return null;
                        }
                    }
                }
            }
        }
        return instrument;
    }


    /**
     * Routes a menu click by its command text: the retrieve label is checked first, then
     * MENU_CUSTOM1_LBL to MENU_CUSTOM4_LBL in order, so the lowest matching number wins if labels
     * repeat. The command template is the property of the same key without the _LBL suffix. A
     * click matching no label does nothing.
     */
    public void actionPerformed (ActionEvent e) {

        if ((e.getActionCommand()).toString().equals(retrieveLabel)) {
            // Hands the ids of the currently selected nodes to the main display for retrieval.
            mainDisplay.retrieveFilesFromDb(getSelectedFiles().elements());

        } else {
            for (int i=0; i<4 ; i++) {
                if ((e.getActionCommand()).toString().equals(PropertyDB.getInstance().getProperty("MENU_CUSTOM"+String.valueOf(i+1)+"_LBL"))) {
                    StringBuffer aCommand = new StringBuffer(String.valueOf(PropertyDB.getInstance().getProperty("MENU_CUSTOM"+String.valueOf(i+1))));
                    // Indices 2 and 3 are the third and fourth custom commands; they act on the
                    // right-clicked node alone, appended after one space, so template cmd with
                    // node n runs cmd n.
                    if (i>1) {
                        System.out.println(aCommand.toString() + " " + popUpDBComponent);
                        Exec.runCommand(aCommand.toString() + " " + popUpDBComponent);
                        return;
                    }
                    // The first two custom commands get every selected id, each followed by a
                    // space: template cmd with ids a and b becomes cmd a b with a trailing space.
                    aCommand.append(" ");
                    Vector filesVector = getSelectedFiles();
                    Enumeration anEnum = filesVector.elements();
                    while (anEnum.hasMoreElements()) {
                        aCommand.append((anEnum.nextElement()).toString() + " ");
                    }
                    System.out.println(aCommand);
                    Exec.runCommand(aCommand.toString());
                    return;


                }
            }
        }
        return;
    }

    /**
     * Forwards mouse events received on one component to whatever lies under the pointer in
     * contentPane, shifted down by yOffset. It also intercepts presses on a tree table to open the
     * file menu or to select whole subtrees. The tree and menus used are always those of table,
     * whichever tree table is actually hit.
     */
    static class CustomListener extends MouseInputAdapter {

        private ResultsTreeTable table;

        Toolkit toolkit;
        Container contentPane;
        JFrame display;
        /**
         * Added to every event's y before the component lookup in contentPane.
         */
        int yOffset;

        private boolean debug = false;


        public CustomListener(ResultsTreeTable aTable,
                               Container contentPane,
                               JFrame display,
                               int yOffset) {

            this.table = aTable;

            this.table = aTable;
            debug = false;
            toolkit = Toolkit.getDefaultToolkit();
            this.contentPane = contentPane;
            this.display = display;

            this.yOffset = yOffset;

        }

        /**
        * The yOffset variable needs to be set
        * if the contentPane of our JFrame has
        * its origin (0,0) somewhere else than
        * the upper left, which is the case if the
        * scrollbar's height is increased...
        */
        public void setOffset(int anOffset) {
            yOffset = anOffset;
        }


        /**
         * Each mouse and motion callback below passes its event unchanged to redispatchMouseEvent.
         */
        public void mouseMoved(MouseEvent e) {
              redispatchMouseEvent(e);
        }

        public void mouseDragged(MouseEvent e) {
              redispatchMouseEvent(e);
        }

        public void mouseClicked(MouseEvent e) {
            redispatchMouseEvent(e);
        }

        public void mouseEntered(MouseEvent e) {
            redispatchMouseEvent(e);
        }


        public void mouseExited(MouseEvent e) {
            redispatchMouseEvent(e);
        }

        public void mousePressed(MouseEvent e) {
            redispatchMouseEvent(e);
        }

        public void mouseReleased(MouseEvent e) {
           redispatchMouseEvent(e);
        }

        /**
         * Finds the deepest component at the shifted point, converts the point into that
         * component's coordinates and dispatches a copy of the event there, unless the press
         * handling below consumes it. Events over no component are dropped.
         */
        void redispatchMouseEvent(MouseEvent e)  {
            Component deadSpot = null;
            int deadX = -1;
            int deadY = -1;

            int deadID = 0;
            int deadModifier = 0;

                Point point = e.getPoint();

            deadX = (int) point.x;
            deadY = (int) point.y;
            deadID = e.getID();
            deadModifier = e.getModifiers();

        // Example: with yOffset 20, an event at y 30 is looked up at y 50 in contentPane.
        deadY += yOffset;
        point.y = deadY;

        deadSpot = SwingUtilities.getDeepestComponentAt(
            contentPane, deadX, deadY);

        if (deadSpot != null) {

           if (debug) {
            System.out.println(deadSpot.getClass().getName() + " " +  deadX + " " + deadY);
           }

            // convert first to reuse the point in the new component
            point = SwingUtilities.convertPoint(contentPane, point, deadSpot);

        // Only presses over a tree table get the custom handling; the row comes from the y
        // converted into the hit component's coordinates.
        if (deadSpot instanceof JTreeTable && deadID == MouseEvent.MOUSE_PRESSED) {
            ResultsTreeTableModel model = null;
            JTree tree = table.getTree();

            // The cast requires the tree to use a ListToTreeSelectionModelWrapper selection model;
            // the subtree selection below goes through it.
            ListToTreeSelectionModelWrapper treeSelectionModel = (ListToTreeSelectionModelWrapper) tree.getSelectionModel();

                // row under the mouse
                int mouseRow = point.y/tree.getRowHeight();

                model = (ResultsTreeTableModel) tree.getModel();

                // mouseRow is the row index derived from y: with rowHeight 16 and y 40, 40/16 gives
                // row 2. A right press on a leaf that is already selected opens the file menu 5
                // pixels below the pointer; any other leaf press is dispatched normally.
                if ((tree.getModel()).isLeaf(tree.getPathForRow(mouseRow).getLastPathComponent())) {

                        // The menu opens 5 pixels below the shifted contentPane position.
                        // Returning skips the dispatch, so the press does not reach the table and
                        // the current selection stays.
                        if ((deadModifier & InputEvent.BUTTON3_MASK) != 0) {

                            if ((tree.getSelectionModel()).isPathSelected(tree.getPathForRow(mouseRow))) {
                                // Remembered for the third and fourth custom commands.
                                table.popUpDBComponent =  tree.getPathForRow(mouseRow).getLastPathComponent();
                                table.filePopUpMenu.setLocation(deadX, deadY+5);
                                table.filePopUpMenu.show(contentPane, deadX, deadY+5);
                                return;
                            }
                        }
                } else {

                    // The wait cursor is shown while expanding or selecting, and every exit from
                    // this branch restores the old cursor.
                    Cursor oldCursor = display.getCursor();

                    display.setCursor
                        (new Cursor(Cursor.WAIT_CURSOR));

                    Toolkit tk = Toolkit.getDefaultToolkit ();

                    // Exact equality means a plain left press only; with Ctrl or Shift held the
                    // mask differs, so the press is dispatched normally instead of toggling the
                    // row.
                    if (deadModifier == InputEvent.BUTTON1_MASK) {


                        if (tree.isCollapsed(mouseRow)) {
                            tree.expandPath(tree.getPathForRow(mouseRow));
                        } else {
                            tree.collapsePath(tree.getPathForRow(mouseRow));
                        }
                        display.setCursor(oldCursor);
                        // Returning skips the dispatch, so a plain left press on a non-leaf row
                        // toggles it without changing the selection.
                        return;
                    }

                    // A right press selects every leaf under the row's node rather than the node
                    // itself, after the whole subtree has been expanded.
                    if ((deadModifier & InputEvent.BUTTON3_MASK) != 0) {

                        Object parent = null;
                        int i = 0;
                        Vector temp = new Vector();

                        parent = tree.getPathForRow(mouseRow).getLastPathComponent();

                        // make sure
                        // complete subtree is expanded
                        model.expandAllTheNodes(mouseRow);

                        // return all leaves for the current node
                        temp = model.getAllTheLeaves(parent);

                        // Each leaf's path up to the root becomes one TreePath; the array is sized
                        // to the leaf count, so every slot is filled.
                        TreePath[] treePaths = new TreePath[temp.size()];

                        Enumeration enum1 = temp.elements();
                        while (enum1.hasMoreElements()) {
                            treePaths[i++] = new TreePath(model.getPathToRoot((ResultsComponent)(enum1.nextElement())));

                        }

                        if (debug) {
                            System.out.println("Right Mouse Button " +  treePaths.length + " on " +  parent);
                        }

                                // Ctrl toggles the group as a whole: if every leaf is already
                                // selected all are removed, otherwise all are added. Example: of
                                // three leaves with two selected, the third is added and the other
                                // two stay. Without Ctrl the selection is replaced by exactly
                                // these leaves.
                                if ((e.isControlDown())) {
                                  boolean contained = true;
                                  // loop over all sub-files, check if all are contained in
                                  for (i=0; i<treePaths.length; i++) {
                                      if (!treeSelectionModel.isPathSelected(treePaths[i])) {
                                          contained = false;
                                          break;
                                      }
                                  }
                                  if (contained) {
                                      // remove all
                                      treeSelectionModel.removeSelectionPaths(treePaths);
                                  } else {
                                      // add all (file and sub files)
                                      treeSelectionModel.addSelectionPaths(treePaths);
                                  }

                            } else {
                                  // set all selected
                                  treeSelectionModel.setSelectionPaths(treePaths);
                            }

                            display.setCursor(oldCursor);
                            // Returning keeps this right press from being dispatched to the table
                            // after the selection has been set.
                            return;
                        }

                    // Presses with other buttons or modifier combinations end up here, restore the
                    // cursor and are dispatched below.
                    display.setCursor(oldCursor);
                    }

                }

                // Entering a tree table closes whichever pop-up menu is open.
                if (deadSpot instanceof JTreeTable &&  deadID == MouseEvent.MOUSE_ENTERED) {

                    if (table.filePopUpMenu.isVisible()) {
                            table.filePopUpMenu.setVisible(false);
                    }

                    if (table.containerPopUpMenu.isVisible()) {
                            table.containerPopUpMenu.setVisible(false);
                    }
                }

                    // The copy keeps the original time, modifiers, click count and popup flag but
                    // uses the hit component as source and the converted coordinates.
                    deadSpot.dispatchEvent(new MouseEvent(deadSpot,
                                                deadID,
                                                e.getWhen(),
                                                e.getModifiers(),
                                                point.x,
                                                point.y,
                                                e.getClickCount(),
                                                e.isPopupTrigger()));
                    if (debug) System.out.println("Redispatched");

                }
        }
    }
}
