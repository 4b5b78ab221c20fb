package org.renvivel.gasgano.gui;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;
import gnu.regexp.RESyntax;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.renvivel.dfs.gui.RecallingComboBox;
import org.renvivel.dfs.gui.SharedListComboBoxModel;
import org.renvivel.gasgano.keyword.AndKeywordExpr;
import org.renvivel.gasgano.keyword.BinaryKeywordExpr;
import org.renvivel.gasgano.keyword.DefaultBoolKeywordExpr;
import org.renvivel.gasgano.keyword.EqKeywordExpr;
import org.renvivel.gasgano.keyword.GEKeywordExpr;
import org.renvivel.gasgano.keyword.GTKeywordExpr;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordExpression;
import org.renvivel.gasgano.keyword.LEKeywordExpr;
import org.renvivel.gasgano.keyword.LTKeywordExpr;
import org.renvivel.gasgano.keyword.LikeKeywordExpr;
import org.renvivel.gasgano.keyword.NEqKeywordExpr;
import org.renvivel.gasgano.keyword.NotLikeKeywordExpr;
import org.renvivel.gasgano.keyword.OrKeywordExpr;
import org.renvivel.gasgano.keyword.SharedKeywordList;

public class ExpressionBuilder extends JPanel {

    private RESyntax theSyntax;

    private String stringReg;
    private RE rhsExp;

    private Frame owner; // necessary for parent of dialog
    private DefaultMutableTreeNode root; // the root node of the current expression
    private DefaultMutableTreeNode selectedNode;
    private JScrollPane treeView; // the currently displayed tree
    JTree tree;
    private JPanel rulePanel;

    private Action add, delete, edit, changeToNode;

    private final String addLeafStr = "Add Leaf";
    private final String insertNodeStr = "Insert Node";
    private final String deleteExprStr = "Delete";
    private final String editStr = "Edit";


    public static final String defaultLeafValue = "KEYWORD = \"value\"";
    public static final String defaultNodeValue = "AND";
    public static Color panelColor  = new Color(180, 180, 180);

    /**
     * Builds the panel around the owner frame, which becomes the parent of every message box and
     * editor dialog.
     */
    public ExpressionBuilder (Frame o) {

        super (new BorderLayout());
        this.theSyntax = new RESyntax (RESyntax.RE_SYNTAX_PERL5);

        // Matches a whole value that is one double-quoted string with no quote inside: "flat_001"
        // matches, while "a"b" and x"y do not.
        this.stringReg = "^\\\"[^\\\"]*\\\"$";
        
        owner = o;
        init();
    }

    /**
     * Method which initialises the layout of the components of the expression
     * builder.
     */
    private void init () {
        // create the panel which will hold all the buttons
        JPanel p = new JPanel();

        setBackground (panelColor);

        p.setBackground (panelColor);

        // add the actions of the buttons
        add = new AbstractAction (addLeafStr) {
            public void actionPerformed (ActionEvent e) {
                // Rebuilding the tree drops its selection, so each tree operation ends with no
                // node selected unless it selects one again.
                treeOpAdd();
            }
        };
        changeToNode = new AbstractAction (insertNodeStr) {
            public void actionPerformed (ActionEvent e) {
                treeOpChangeToNode();
            }
        };
        delete = new AbstractAction (deleteExprStr) {
            public void actionPerformed (ActionEvent e) {
                treeOpDelete();
            }
        };
        edit = new AbstractAction (editStr) {
            public void actionPerformed (ActionEvent e) {
                treeOpEdit();
            }
        };

        // add the buttons to the panel and add it to the screen
        JButton b = new JButton (add);
        b.setBackground (panelColor);
        p.add (b);

        b = new JButton (changeToNode);
        b.setBackground (panelColor);
        p.add (b);

        b = new JButton (delete);
        b.setBackground (panelColor);
        p.add (b);

        b = new JButton (edit);
        b.setBackground (panelColor);
        p.add (b);
        add (p, BorderLayout.SOUTH);


        // use empty icons for the tree nodes
        UIDefaults defaults = UIManager.getDefaults();
        ImageIcon icon = new ImageIcon("");
        defaults.put ("Tree.leafIcon", icon);
        defaults.put ("Tree.openIcon", new ImageIcon(""));
        defaults.put ("Tree.closedIcon", new ImageIcon(""));

        // set the default color of the tree connectors to black
        defaults.put ("Tree.hash",Color.black);

        // create a new root

        root = new DefaultMutableTreeNode (defaultLeafValue);
        refreshTree();


        // creates a new gnu regular expression
        try
        {
            this.rhsExp = new RE(this.stringReg);
        }
        catch (REException ree)
        {
            System.out.println ("ExpressionBuilder: could not instantiate gnu regular expression");

        }

        // and we start with no selected node
        nodeSelected (null);
    }

    /** Method which returns the path from the root of the tree to a node */
    private TreePath getPathToRoot (DefaultMutableTreeNode node) {
        int size = 0;
        TreePath rc = null;
        Vector tmpVect = new Vector();
        Object[] tmpArray = null;

        do {
            tmpVect.addElement (node);
            node = (DefaultMutableTreeNode) node.getParent();
        } while (node != null);

        size = tmpVect.size();
        tmpArray = new Object[size];

        for (int i=0; i<size; i++)
            tmpArray[i] = tmpVect.elementAt (size - i -  1);

        rc = new TreePath (tmpArray);
        return rc;
    }

    /**
     * Keeps the buttons in step with the guards of the tree operations. A leaf may only be turned
     * into a node, and only an interior node may get a new leaf. With nothing selected, every
     * action is off.
     */
    private void nodeSelected (DefaultMutableTreeNode node) {
        selectedNode = node;
        if (selectedNode != null) {
            edit.setEnabled (true);
            delete.setEnabled (true);
            if(selectedNode.isLeaf()) {
                add.setEnabled (false);
                changeToNode.setEnabled (true);
            }
            else {
                add.setEnabled (true);
                changeToNode.setEnabled (false);
            }
        } else {
            add.setEnabled (false);
            delete.setEnabled (false);
            changeToNode.setEnabled (false);
            edit.setEnabled (false);
        }

        // editing is only possible with a selected node
        edit.setEnabled (selectedNode != null);
    }

    /** Convert a_node to KeywordExpr, returns null if can't */
    public DefaultBoolKeywordExpr convertNodeToKeywordExpr(DefaultMutableTreeNode node) {
        DefaultBoolKeywordExpr rc = null;
        String nodeString = node.getUserObject().toString();

        if (node.getChildCount() >= 2) {
            if (nodeString.equals(defaultNodeValue))
                rc = new AndKeywordExpr();
            else
                if (nodeString.equals("OR"))
                    rc = new OrKeywordExpr();
                else {
                    System.out.println("convertNodeToKeywordExpr <" + node + "> returning null as it was not AND or OR");
                    userMessage ("Error, operator: " + nodeString + " not recognized.");
                    rc = null;
                }
        } else {
            System.out.println("convertNodeToKeywordExpr <" + node + "> returning null it has less than 2 children.");
            userMessage ("Error, operator: " + nodeString + " must have two or more branches/sub-expressions.");
        }

        return rc;
    }

    /**
     * Take String of the form
     * KEYWORD = "value",  KEYWORD < 5.0,  KEYWORD like "*dit"
     * KEYWORD > 7i, KEYWORD notlike TEST and returns a BinaryKeywordExpr.
     */
    public BinaryKeywordExpr convertLeafToKeywordExpr (DefaultMutableTreeNode node) {
        BinaryKeywordExpr rc = null;
        String exp = node.getUserObject().toString().trim();
        String lhVal=null, rhVal=null, opVal=null;
        int endToken = -1;
        Object lhs, rhs;

        try {
            // either the next string is within double quotes,
            // or until the next space
            if ((exp.indexOf ('\"')==0)&&(exp.length()>1))
               endToken = exp.indexOf ('\"',1);
            else
                endToken = exp.indexOf (' ') - 1;

            lhVal = exp.substring (0, endToken + 1);
            lhVal = lhVal.trim();

            // remove the keyword from the start of the expression
            exp = exp.substring (endToken + 1, exp.length()).trim();

            // find the operator
            endToken  = exp.indexOf (' ');
            opVal = exp.substring (0, endToken).trim();

            // remainder is the right
            rhVal = exp.substring (endToken + 1, exp.length()).trim();

        } catch (StringIndexOutOfBoundsException e)
        {
            opVal = null;
            lhVal = null;
            rhVal = null;
        }

        if ((lhVal == null) || (rhVal == null) || (opVal == null)) {
            System.out.println ("convertLeafToKeywordExpr: returning null as string not parsed successfully");
            userMessage ("Error, expression: " + node.getUserObject().toString() + " could not be parsed.");
        }
        else {
            // otherwise Convert the objects to correct format.
            lhs = KeywordExpression.stringToValue (lhVal);
            rhs = KeywordExpression.stringToValue (rhVal);

            if ((lhs != null) && (rhs != null) && (opVal != null)) {
                if (opVal.equals ("="))
                    rc = new EqKeywordExpr (lhs, rhs);
                else
                    if (opVal.equals ("!="))
                        rc = new NEqKeywordExpr (lhs, rhs);
                    else
                        if (opVal.equals ("<"))
                            rc = new LTKeywordExpr (lhs, rhs);
                        else
                            if (opVal.equals (">"))
                                rc = new GTKeywordExpr (lhs, rhs);
                            else
                                if (opVal.equals ("<="))
                                    rc = new LEKeywordExpr (lhs, rhs);
                                else
                                    if (opVal.equals (">="))
                                        rc = new GEKeywordExpr (lhs, rhs);
                                    else
                                        if (opVal.equals ("like"))
                                            rc = new LikeKeywordExpr (lhs, rhs);
                                        else
                                            if (opVal.equals ("notlike"))
                                                rc = new NotLikeKeywordExpr (lhs, rhs);
                                            else {
                                                System.out.println ("convertLeafToKeywordExpr: " +
                                                                    "returning null as operator not found.");
                                                userMessage ("Error, operator: " + opVal +
                                                             " not recognized.");
                                            }
            }
        }
        return rc;
    }

    /** Converts the <code>DefaultMutableTreeNode</code> which denotes the root of this
     * tree Builder into a <code>DefaultBoolKeywordExpr</code>.*/
    public DefaultBoolKeywordExpr convertToKeywordExpr (DefaultMutableTreeNode node) {
        DefaultBoolKeywordExpr rc =null;
        DefaultMutableTreeNode child;

        if (node.getChildCount() > 0) {
            rc = convertNodeToKeywordExpr (node);
            if (rc != null) {
                for (int i=0; i<node.getChildCount(); i++) {
                    child = convertToKeywordExpr ((DefaultMutableTreeNode) node.getChildAt(i));
                    // child has been successful, so add it to the
                    // parent expression
                    if (child != null)
                        rc.add (child);
                    else {
                        System.out.println ("convertToKeywordExpr: return null as child " + i +
                                            " was null");
                        rc = null;  // child wasn't successful
                        return rc;   /// return null ... i.e. breaking out of for loop
                    }
                }
            }
        }
        else {
            // node is a leaf node
            rc = convertLeafToKeywordExpr (node);
        }
        return rc;
    }

    /**
     * Method to set the expression which is edited in this builder.
     */
    public void setKeywordExpression (KeywordExpression kwe) {
        // The tree is copied so that edits in the builder never change the tree owned by kwe.
        root = this.treeCopy (kwe.getExpressionTree());
        refreshTree();
    }

    /**
     * Method that return the current KeywordExpression in the builder.
     */
    public KeywordExpression getKeywordExpression () {
        DefaultBoolKeywordExpr exp;
        KeywordExpression rc=null;

        exp = convertToKeywordExpr (root);
        if (exp != null)
            rc = new KeywordExpression (exp);
        return rc;
    }



    /** returns a deep copy of a <code>DefaultMutableTreeNode</code> */
    public static DefaultMutableTreeNode treeCopy (DefaultMutableTreeNode t) {
        DefaultMutableTreeNode rc =  new DefaultMutableTreeNode (t.toString());
        Enumeration e = t.children();

        while (e.hasMoreElements()){
            rc.add (treeCopy ((DefaultMutableTreeNode) e.nextElement()));
        }
        return rc;
    }

    /**
     * A useful method to display a message to the user.
     */
    void userMessage (String msg) {
        JOptionPane.showMessageDialog (owner, msg);
    }

    // -----------------start of functions which would affect repaint tree

    private void refreshTree() {
        if (treeView != null)
            remove (treeView);

        tree = new JTree (root);

        tree.getSelectionModel().setSelectionMode (TreeSelectionModel.SINGLE_TREE_SELECTION);

        tree.putClientProperty ("JTree.lineStyle", "Angled");
        tree.setEditable (false);

        /** add a listener which will edit the selected node */

        tree.addMouseListener (new MouseAdapter() {
            public void mouseClicked (MouseEvent e) {
                int row = tree.getRowForLocation (e.getX(),e.getY());
                TreePath selPath = tree.getPathForLocation (e.getX(), e.getY());
                if ((selPath != null) && (e.getClickCount() == 2)) {
                    treeOpEdit();
                }
            }
        }
            );


        tree.setVisibleRowCount (1000);

        // make sure all nodes are expanded
        for (int i=0; i<tree.getRowCount(); i++)
            tree.expandRow (i);

        // selecting a path does not expand its parents
        tree.setExpandsSelectedPaths (false);


        // add a listener that listens for changes in the selected node
        tree.addTreeSelectionListener (new TreeSelectionListener() {
            public void valueChanged (TreeSelectionEvent e) {
                nodeSelected ((DefaultMutableTreeNode)e.getPath().getLastPathComponent());
            }
        }
            );

        treeView = new JScrollPane (tree);
        add (treeView, BorderLayout.CENTER);

        // The new tree starts with no selection, so the buttons are reset to match.
        validate();
        nodeSelected (null);
    }

    /**
     * The editors are modal, so show() blocks until the dialog is closed. The refresh afterwards
     * then shows whatever the editor wrote into the node.
     */
    public void treeOpEdit() {
        // does nothing if nothing is selected
        if (selectedNode == null)
            return;

        // if a leaf, edit a string, otherwise edit a node
        if (selectedNode.getChildCount() == 0) {
            BinaryOpExprEditor editor = new BinaryOpExprEditor (this, owner, selectedNode);
            editor.setModal (true);
            editor.setSize (600,240);
            // The dialog is placed 250 pixels left of the owner's centre at its vertical middle.
            // An owner at (100,100) sized 800x600 puts the dialog at (250,400).
            Point p = owner.getLocation();
            Dimension d = owner.getSize();
            p.move (p.x + d.width/2 - 250, p.y + d.height/2);
            editor.setLocation (p);
            editor.show();
        } else {
            tree.expandPath (tree.getLeadSelectionPath());
            BoolExprEditor editor = new BoolExprEditor (this, owner, selectedNode);
            editor.setModal (true);
            editor.setSize (300,120);
            Point p = owner.getLocation();
            Dimension d = owner.getSize();
            p.move (p.x + d.width/2 - 250, p.y + d.height/2);
            editor.setLocation (p);
            editor.show();
        }
        refreshTree();
    }

    /** add a the selected node, ensuring only sub-nodes and LEAF nodes only are
        added, ie result is legal */
    final void treeOpAdd() {
        DefaultMutableTreeNode child;

        // does nothing if nothing is selected
        if (selectedNode == null)
            return;

        // only add to interior nodes
        if (selectedNode.isLeaf())
            return;

        child = new DefaultMutableTreeNode (defaultLeafValue);
        selectedNode.add (child);
        refreshTree();
    }

    final void treeOpDelete(){
        DefaultMutableTreeNode dmtn = null;
        DefaultMutableTreeNode sibling = null;
        int nodeIndex = 0;

        // does nothing if nothing is selected
        if (selectedNode == null)
            return;

        // Deleting the root collapses it to its first leaf. A root that is already a leaf is left
        // unchanged.
        if (selectedNode == root)
        {
            /**
             * special case, the root node, delete everything
             */
            treeOpChangeToLeaf();
            return;

        }

        // variable to hold sibling of the node to be deleted
        // this is used to make sure the tree retains focus after deletion
        if ((selectedNode.getNextSibling() == null) &&
            (selectedNode.getPreviousSibling() == null))
        {
            sibling = (DefaultMutableTreeNode)selectedNode.getParent();
        }
        else if (selectedNode.getNextSibling() != null)
            sibling = selectedNode.getNextSibling();
        else if (selectedNode.getPreviousSibling() != null)
        {
            sibling = selectedNode.getPreviousSibling();
        }

        selectedNode.removeFromParent();

        refreshTree();

        /** make sure the tree retains focus */
        tree.setSelectionPath (getPathToRoot(sibling));
    }

    /**
     * Collapses an interior node into a leaf that keeps the text of its first leaf, so the
     * leftmost sub-expression survives and the rest is discarded.
     */
    private void treeOpChangeToLeaf() {
        String previousContent;
        // does nothing if nothing is selected
        if (selectedNode == null)
            return;

        // only remove if there is sub-term
        if (selectedNode.isLeaf())
            return;

        // get the content of the first leaf
        previousContent = (String) selectedNode.getFirstLeaf().getUserObject();

        // remove all the nodes under the selected node
        selectedNode.removeAllChildren ();
        selectedNode.setUserObject (previousContent);

        refreshTree();
    }

    /** change the selected leaf into an interior node, assuming that the selected
        item is a leaf node (ie, it has no children */
    final void treeOpChangeToNode(){
        DefaultMutableTreeNode child;
        String previousContent;

        // does nothing if nothing is selected
        if (selectedNode == null)
            return;

        // only if no children
        if (selectedNode.isLeaf()) {
            // keep content of node, give it to the first child node
            previousContent = (String) selectedNode.getUserObject();
            selectedNode.setUserObject (defaultNodeValue);

            child = new DefaultMutableTreeNode (previousContent);
            selectedNode.add (child);

            // and add a blank node as second
            child = new DefaultMutableTreeNode (defaultLeafValue);
            selectedNode.add (child);

            refreshTree();
        }
    }

    /**
     * This method receives the rhs of the expression definition and insures, for simplicity, that
     * it is either a string keyword or a string of the form "<string>".
     */
    private boolean isLegalRHS(String rhs)
    {
        REMatch theMatch = null;
        
        boolean rc = false;

        // is the rhs empty ?
        if(rhs.equals(""))
            rc = false;
        // does the rhs contain a quotation mark?
        else if(rhs.indexOf('\"')== -1)
        {
            //no? then it is a keyword so it "could" be ok.
            rc = true;
        }
        else
        {    
            // look for a match.
            theMatch = this.rhsExp.getMatch (rhs);
            if (theMatch != null)
            rc = true;
        }

        return rc;
    }

    /**
     * Modal dialog that edits one leaf and writes the result back into the node as "lhs op rhs"
     * text.
     */
    static class BinaryOpExprEditor extends JDialog implements ActionListener {
        private DefaultMutableTreeNode targetNode;
        private JButton okButton, cancelButton;

        private final  String [] operators = {
            "=", "!=", "<", "<=", ">", ">=", "like", "notlike"
        };

        private final String keywordSyntax =  "Keyword values (upper case with 'dot' notation): TPL.ID, ORIGFILE, OBS.NAME, RA";
        private final String stringSyntax =   "String values (contained within double quotes): " +
            "\"flat_001\", \"SCIENCE\", \"23/04/97\", \"12.3\"";
        private final String numberSyntax =   "Numeric values : 12, 13.5, 0.7, 45.4f, -23";
        private final String likeSyntax =     "like/notlike (String value using '*' as a wild card): \"*flat*\", \"NTT*\"";


        private RecallingComboBox lhsText;
        private JTextField rhsText;
        private JComboBox operator;
        private boolean changesSaved = false;
        private String lhsTextBack, rhsTextBack;
        private final ExpressionBuilder builder;

        BinaryOpExprEditor (ExpressionBuilder builder, Frame owner, DefaultMutableTreeNode n) {
            super (owner, "Editing boolean expression");
            this.targetNode = n;
            this.builder = builder;
            this.init();

        }

        private void  init () {
            BinaryKeywordExpr  expr = null;

            // get the expression for the selected item
            expr = builder.convertLeafToKeywordExpr (targetNode);

            // if no string was successfully parsed
            // then use the default string
            if (expr == null) {
                expr = new EqKeywordExpr (new Keyword ("KEYWORD", null), new String ("VALUE"));
            }

            getContentPane().setLayout (new BorderLayout());

            /** get the content of the node as a String */
            lhsTextBack = KeywordExpression.valueToString(expr.getLeftValue());
            rhsTextBack = KeywordExpression.valueToString(expr.getRightValue());

            SharedKeywordList kwList = SharedKeywordList.getListFromRegistry ("DefaultKeywordList");

            lhsText = new RecallingComboBox(new SharedListComboBoxModel (kwList));

            // The current keyword is added to the shared list so that the combo box can show it as
            // the selected item.
            if (lhsTextBack.length() > 0){
                kwList.add (lhsTextBack);
                lhsText.setSelectedItem (lhsTextBack);
                }

            lhsText.addActionListener (this);


            rhsText = new JTextField (KeywordExpression.valueToString(expr.getRightValue()), 15);
            rhsText.addActionListener (this);

            operator = new JComboBox (operators);
            operator.setSelectedItem (expr.getOpString());
            operator.addActionListener (this);

            JPanel upperPanel = new JPanel();
            upperPanel.add (lhsText);
            upperPanel.add (operator);
            upperPanel.add (rhsText);
            getContentPane().add (upperPanel, BorderLayout.NORTH);


            // add the instructions

            JPanel instructionPanel = new JPanel (new GridLayout (4,1));

            JLabel instruction = new JLabel (keywordSyntax);
            instruction.setForeground (Color.black);

            instructionPanel.add (instruction);

            instruction = new JLabel (stringSyntax);
            instruction.setForeground (Color.black);

            instructionPanel.add (instruction);

            instruction = new JLabel (numberSyntax);
            instruction.setForeground (Color.black);

            instructionPanel.add (instruction);

            instruction = new JLabel (likeSyntax);
            instruction.setForeground (Color.black);
            instructionPanel.add (instruction);
            instructionPanel.setBorder (new EmptyBorder (5,5,5,5));
            getContentPane().add (instructionPanel, BorderLayout.CENTER);

            // done propagate all changes
            okButton = new JButton ("ok");
            okButton.addActionListener (this);
            cancelButton = new JButton ("cancel");
            cancelButton.addActionListener (this);
            
            JPanel lowerPanel = new JPanel();
            lowerPanel.add (okButton);
            lowerPanel.add (cancelButton);
            getContentPane().add (lowerPanel, BorderLayout.SOUTH);


            // give the keyword field the initial focus
            lhsText.requestFocus();
        }

        public boolean okSelected () {
            return changesSaved;
        }

        /**
         * Enter in the value field acts like ok. Enter or a selection in the keyword box does not
         * save, because that box also fires on every selection. An invalid keyword or value is
         * silently reset to the text the dialog opened with, and the dialog stays open.
         */
        public void actionPerformed (ActionEvent a) {
            if (a.getSource() == okButton || a.getSource() == rhsText) {
                // check both sides of the expression before saving the changes

                if (!Keyword.validName(lhsText.getText())) {
                    lhsText.setText (lhsTextBack);
                } else if (!builder.isLegalRHS(rhsText.getText())) {
                    rhsText.setText (rhsTextBack);
                }
                else {
                    if (saveChanges()) {
                        setVisible (false);
                        dispose();
                    }
                }
            } else if (a.getSource() == cancelButton) {
                setVisible (false);
                dispose();
            }
        }

        /**
         * Nothing is written to the node unless both sides convert with stringToValue and an
         * operator is chosen. The return value also reports whether the dialog may close.
         */
        private boolean saveChanges() {
            String lhs, rhs;
            lhs = lhsText.getText();
            rhs = rhsText.getText();

            // make sure we can convert the supplied strings to object of the correct
            // type. We need to do this for both sets of strings
            if (KeywordExpression.stringToValue(lhs) == null) {
                builder.userMessage ("Value: " + lhs + " is invalid");
            } else if (KeywordExpression.stringToValue (rhs) == null) {
                builder.userMessage ("Value: " + rhs + " is invalid");
            } else if (operator.getSelectedItem() == null ) {
                builder.userMessage ("Please select an operator");
            } else {
                // Numeric values are normalised through Float: "12" is stored as 12.0 and "45.4f"
                // as 45.4. Quoted strings and keywords throw and are kept as typed.
                try {
                        rhs = Float.valueOf (rhs).toString();
                    }
                    catch (NumberFormatException a)
                    {   }

                    // yep, things are all ok, let's save the changes in the
                    // tree
                    targetNode.setUserObject (new String (lhs + " " +
                                                          operator.getSelectedItem().toString()
                                                          + " " + rhs));
                    changesSaved = true;
            }

            return changesSaved;
        }
    } // end class BinaryOpExprEditor

    /** An editor for boolean operator nodes */
    static class BoolExprEditor extends JDialog implements ActionListener {
        private DefaultMutableTreeNode targetNode;
        private JButton okButton, cancelButton;

        private final String []  operators = {
            "AND", "OR"
        };

        private JComboBox operator = null;
        private boolean changesSaved = false;

        private final ExpressionBuilder builder;

        BoolExprEditor (ExpressionBuilder builder, Frame owner, DefaultMutableTreeNode n) {
            super (owner,"Editing expression operator");
            this.builder = builder;
            this.targetNode = n;
            this.init();
        }

        private void init() {
            // get the layout right
            getContentPane().setLayout (new BorderLayout());

            operator = new JComboBox (operators);
            // Preselects the node's current operator. Any other text leaves the combo box on its
            // first entry, AND.
            operator.setSelectedItem (targetNode.toString());
            operator.addActionListener (this);

            JPanel upperPanel = new JPanel();

            upperPanel.add (operator);
            getContentPane().add (upperPanel, BorderLayout.NORTH);

            okButton = new JButton ("ok");
            okButton.addActionListener (this);
            cancelButton = new JButton ("cancel");
            cancelButton.addActionListener (this);

            JPanel lowerPanel = new JPanel();
            lowerPanel.add (okButton);
            lowerPanel.add (cancelButton);
            getContentPane().add (lowerPanel, BorderLayout.SOUTH);
        }

        public boolean okSelected() {
            return changesSaved;
        }

        public void actionPerformed(ActionEvent a) {
            if (a.getSource() == okButton) {
                if (saveChanges()) {
                    setVisible (false);
                    dispose();
                }
            } else if (a.getSource() == cancelButton) {
                setVisible(false);
                dispose();
            }
        }

        private boolean saveChanges() {
            targetNode.setUserObject (operator.getSelectedItem());
            changesSaved = true;
            return changesSaved;
        }
    } // end class BoolExprEditor


    /**
     * @return Returns the default color for panels.
     */
    public static Color getDefaultPanelColor() {
        return panelColor;
    }
    /**
     * @param panelColor The default color for panels to set.
     */
    public static void setDefaultPanelColor(Color panelColor) {
        ExpressionBuilder.panelColor = panelColor;
    }
} // end class ExpressionBuilder
