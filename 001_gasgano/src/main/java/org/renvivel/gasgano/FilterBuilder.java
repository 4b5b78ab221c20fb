/*
 * Modal dialog that pairs a table of saved keyword expressions with an ExpressionBuilder editor.
 * Picking a table row loads that expression into the editor, or a placeholder when nothing is
 * picked. OK adds the edited expression to the table if its text is new, writes the table file and
 * closes with that expression as the result. Delete removes the picked expression and rewrites the
 * file, and Cancel closes with no result. The field selectedExpression links selection events, the
 * buttons and the getters that callers read once the modal dialog returns.
 */
package org.renvivel.gasgano;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * GUI element for building a keyword expressions for filtering file sets.
 *
 *
 * @see KeywordExpression
 * @see ExpressionTable
 * @see ExprFilter
 */
public class FilterBuilder extends JDialog
    implements ActionListener, ListSelectionListener {

    private ExpressionBuilder exprBuilder;
    private  JScrollPane tableView;
    private JTable table;
    private JSplitPane mainPane;
    private JPanel lowerPanel;
    private JPanel exprPanel;

    /**
     * Set from the table selection, replaced by the built expression on OK, and set to null by
     * Delete and Cancel; it is the dialog's result once it closes.
     */
    private KeywordExpression selectedExpression;

    /**
     * Placeholder shown in the editor when there is nothing to display; getSelectedFilter compares
     * against its text so accepting it unedited gives no filter.
     */
    private KeywordExpression emptyExpr;

    private JButton selectExpr;
    private JButton deleteExpr;
    private JButton cancelExpr;

    private ExpressionTable exprTable;

    public static void main(String args[]) {
        String path = null;
        if (args.length < 1) {
            System.out.println("usage: <path to rule table>");
            System.exit(0);
        } else {
            path = args[0];
        }
        // A null result means the file could not be read; the new empty table keeps the same path,
        // so later saves still go to that file.
        ExpressionTable t = ExpressionTable.readFile(path);
        if (t == null) {
            System.out.println("Failed to read/locate: " + path +
                               " starting with an empty table.");
            t = new ExpressionTable(path);
        }

        FilterBuilder fb = new FilterBuilder(null, "Filter Builder :" + path,
                                             true, t);

        fb.addWindowListener( new WindowAdapter() {
            public void windowClosing(WindowEvent e) {System.exit(0);}
        });

        fb.pack();
        fb.setLocation(100,300);

        // The dialog is modal, so show blocks until a button hides it, and the print below sees
        // the final result.
        fb.show();
        System.out.println("Selection: " + fb.getSelectedExpression());
        System.exit(0);
    }

    /**
     * Returns the selected rule 'KeywordExression' or null if no expression
     * has been selected.
     */
    public KeywordExpression getSelectedExpression(){
        return selectedExpression;
    }

    /**
     * Returns a filter based on the selected expression. If no expression
     * was selected this returns null.
     */
    public OBComponentFilter getSelectedFilter() {
        ExprFilter filter = null;
        if (null != selectedExpression) {
            // Texts are compared rather than objects, because OK returns a newly built expression
            // that is never the placeholder instance itself.
            if (!selectedExpression.toString()
                .equals(this.emptyExpr.toString())) {
                filter = new ExprFilter(getSelectedExpression());
            }
        }

        return filter;
    }

    /**
     * @param owner Reference to frame for synchronization with this parent.
     * @param title The title of the FilterBuilder window.
     * @param modal Should frame block when visible?
     * @param exprTable List of saved expressions.
     */
    public FilterBuilder(Frame owner, String title, boolean modal,
                         ExpressionTable exprTable) {

        super(owner, title, modal);
        this.exprTable = exprTable;
        init(owner);
    }

    /**
     * Initialize this panel.
     */
    private void init(Frame owner) {

        emptyExpr = new KeywordExpression
            (new EqKeywordExpr(new Keyword("KEYWORD", null), "value"));


        exprPanel = new JPanel( new BorderLayout());
        exprPanel.setBorder(new BevelBorder(BevelBorder.RAISED));

        table = new JTable(this.exprTable);
        // Gives the first column most of the 600-pixel view, so long expression text is not cut
        // short.
        table.getColumnModel().getColumn(0).setMinWidth(350);
        table.getColumnModel().getColumn(0).setPreferredWidth(350);
        ListSelectionModel lsm  = table.getSelectionModel();
        if (null != lsm)  lsm.addListSelectionListener(this);
        tableView = new  JScrollPane(table);
        tableView.setPreferredSize(new Dimension(600, 150));

        exprBuilder = new ExpressionBuilder(owner);
        exprBuilder.setPreferredSize(new Dimension(800, 150));
        exprBuilder.setBorder(new BevelBorder(BevelBorder.RAISED));

        selectExpr = new JButton("OK");
        selectExpr.addActionListener(this);
        deleteExpr = new JButton("Delete Expression");
        deleteExpr.addActionListener(this);
        cancelExpr = new JButton("Cancel");
        cancelExpr.addActionListener(this);

        lowerPanel = new JPanel();
        lowerPanel.add(selectExpr);
        lowerPanel.add(deleteExpr);
        lowerPanel.add(cancelExpr);

        getContentPane().add(tableView, BorderLayout.NORTH);
        getContentPane().add(exprBuilder, BorderLayout.CENTER);
        getContentPane().add(lowerPanel, BorderLayout.SOUTH);

    }   // END: init()

    public void valueChanged(ListSelectionEvent lse) {

        int selIndex = -1;

        // Ignore extra messages.
        if (lse == null) return;
        // Skips the interim events fired while a selection is still changing, so the editor is
        // only reloaded once for the final selection.
        if (lse.getValueIsAdjusting()) return;
        ListSelectionModel lsm = (ListSelectionModel)lse.getSource();
        if (!lsm.isSelectionEmpty()) {
            // Table rows index straight into exprTable, because that table is the JTable's model;
            // with rows 2 and 5 picked, row 2 is shown.
            selIndex = lsm.getMinSelectionIndex();
            selectedExpression = exprTable.elementAt(selIndex);
        } else {
            selectedExpression = null;
        }
        displayExpression(selectedExpression);
    }


    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == selectExpr) {

            // A null here means the editor could not produce an expression, so the dialog stays
            // open after the message.
            KeywordExpression newExpr = exprBuilder.getKeywordExpression();

            if (newExpr != null) {

                // Only allow unique rules
                String aStr = newExpr.toString();
                // Uniqueness is judged by text; a duplicate is not stored again but still becomes
                // the result below.
                boolean nameExists = false;

                Enumeration eee = exprTable.elements();
                while (!nameExists && eee.hasMoreElements()) {
                    KeywordExpression oldExpr =
                        (KeywordExpression)eee.nextElement();
                    String bStr = oldExpr.toString();
                    if (aStr.equals(bStr)) nameExists = true;
                }

                if (!nameExists) {
                    exprTable.addElement(newExpr);
                    try {
                        exprTable.writeFile();
                    }
                    catch (IOException ex) {
                        userMessage("Error saving file: "
                                    + exprTable.getTablePath());
                    }
                    // Clearing fires valueChanged, which sets selectedExpression to null, so the
                    // assignment below has to come after this line.
                    table.clearSelection();
                }
            } else {
                userMessage("Expression not saved.");
                return;
            }

            selectedExpression = newExpr;
            // Hiding the dialog lets the blocked modal show return to the caller; dispose then
            // frees the window.
            setVisible(false);
            dispose();

        } else if (e.getSource() == deleteExpr) {

            if (null != selectedExpression) {
                exprTable.removeElement(selectedExpression);
                try {
                    exprTable.writeFile();
                } catch (IOException ex) {
                    userMessage("Error saving file: "
                                + exprTable.getTablePath());
                }

                // Reset before clearing the table selection, so no deleted expression can remain
                // as the result if that clear fires no event.
                selectedExpression = null;
                table.clearSelection();
                displayExpression(null);
            } else {
                userMessage("No expression selected to delete");
            }

        } else if (e.getSource() == cancelExpr) {

            selectedExpression = null;
            setVisible(false);
            dispose();

        }
    }   //-- End: actionPerformed()

    /**
     * Display expression or the empty expression if the argument is null.
     */
    private void displayExpression(KeywordExpression e) {
        // An expression without a tree shows the placeholder, just as null does, so the editor
        // always has a complete expression to display.
        if (null != e && null != e.getExpressionTree()) {
            exprBuilder.setKeywordExpression(e);
        } else {
            exprBuilder.setKeywordExpression(this.emptyExpr);
        }
    }

    /**
     * Display a message to the user.
     */
    public void userMessage(String msg) {
        JOptionPane.showMessageDialog(this, msg);
    }

} //END: class FilterBuilder
