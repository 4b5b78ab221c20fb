package org.renvivel.gasgano;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.RESyntax;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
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

/**
 *
 * Class for constructing and editing boolean expressions.
 *
 */
public class ExpressionBuilder extends JPanel 
  implements TreeSelectionListener, ActionListener, MouseListener 
{

  /**
   * Perl5 regular expression syntax
   */
  private RESyntax theSyntax = new RESyntax(RESyntax.RE_SYNTAX_PERL5);

  /**
   * regular expression used to determine if RHS evaluates to string
   * 
   */
  private String stringReg = "^\\\"[^\\\"]*\\\"$";

  /**
   * Regular expression object used to determine if RHS evaluates to string
   *
   */
  private RE rhsExp;
  
  /**
   * needed for dialog popups.
   */
  private Frame owner;

  /**
   * root of the tree of boolean operators and their operands
   */
  private DefaultMutableTreeNode root;

  /**
   * Current item selected
   */
  private DefaultMutableTreeNode selectedNode;

  /**
   *  scrolling window onto the constructed/edited expression
   */
  private JScrollPane treeView;

  /**
   * tree widget
   */
  private JTree tree;
  
  /**
   * The panel containing the widget rule
   */
  private JPanel rulePanel;

  /**
   * Button for changing a pointed at subexpression to a 
   * leaf (ie. an expression - ie. keyword - comparator - value)
   * expression.
   */
  private JButton changeToLeaf; 
  
  /**
   * Button for adding a sub-expression to the
   * selected branch.
   */
  private JButton add;

  /**
   * Button for deleting selected leaf/branch
   */
  private JButton delete;

  /**
   * Button for editing/changing the currently selected opeartor
   * or expression
   */
  private JButton edit;

  /**
   * Button to change selected leaf into branch
   */
  private JButton changeToNode;


  private final String changeSubExprStr = "Change to Sub Expression";
  private final String addSubExprStr = "Add Sub Expression";
  private final String deleteExprStr = "Delete"; 
  private final String changeToNodeStr = "Add Node";
  private final String editStr = "Edit";

  public static final String defaultLeafValue = "KEYWORD = \"value\"";
  public static final String defaultNodeValue = "AND";

  /**
   * Constructor
   * @param f The frame which "owns" this panel, needed for dialog popups.
   *
   */
  public ExpressionBuilder (Frame f) {
    super(new BorderLayout());
    owner = f;
    init();
  }
  
  /**
   * do gui etc. initialisation
   */
  private void init() {    
    JPanel treeOpPanel = new JPanel();
    
    changeToLeaf = new JButton(changeSubExprStr);
    changeToLeaf.addActionListener(this);
    
    add = new JButton(addSubExprStr);
    add.addActionListener(this);

    delete = new JButton(deleteExprStr);
    delete.addActionListener(this);

    changeToNode = new JButton(changeToNodeStr);
    changeToNode.addActionListener(this);

    edit = new JButton(editStr);
    edit.addActionListener(this);
    
    treeOpPanel.add(changeToLeaf);
    treeOpPanel.add(add);
    treeOpPanel.add(delete);
    treeOpPanel.add(changeToNode);
    treeOpPanel.add(edit);

    add(treeOpPanel, BorderLayout.SOUTH);

    // so leaf nodes are not displayed with the icon
    UIDefaults defaults = UIManager.getDefaults(); 
    defaults.put("Tree.leafIcon", new ImageIcon(""));
    defaults.put("Tree.openIcon", new ImageIcon(""));
    defaults.put("Tree.closedIcon", new ImageIcon(""));
    defaults.put("Tree.hash", Color.black);

    root = new DefaultMutableTreeNode(defaultLeafValue);
    refreshTree();
    try {
      rhsExp = new RE(stringReg);      
    }
    catch (REException re) {
      System.out.println("gasgano - ExpressionBuilder - could not instantiate gnu regular expression");
    }
  }
    
  /**
   *  returns a tree path of nodes to the root element.
   */ 
  private TreePath getPathToRoot(DefaultMutableTreeNode n) {
    Vector v = new Vector();
    DefaultMutableTreeNode n1;
    do {
      v.addElement(n);
      n1 = (DefaultMutableTreeNode) n.getParent();
      n = n1;
    } while (n != null);
    
    int size = v.size();
    
    Object[] o = new Object[size];
    
    for (int i=0; i < size; i++) {
      o[i] = v.elementAt(size - i - 1);
    }
    TreePath path = new TreePath(o);
    return path;
  }

  /**
   * Defines operation to perform when an item on the tree
   * is selected.
   */ 
  public void valueChanged(TreeSelectionEvent e) {
    DefaultMutableTreeNode node;
    
    node = (DefaultMutableTreeNode)
      (e.getPath().getLastPathComponent());
    selectedNode = node;        
    if (node.isLeaf()) {
      add.setEnabled(false);
      delete.setEnabled(true);
      changeToLeaf.setEnabled(false);
      changeToNode.setEnabled(true);
    }
    else {
      add.setEnabled(true);
      delete.setEnabled(true);
      changeToLeaf.setEnabled(true);
      changeToNode.setEnabled(false);
    }
  }

  public void mouseClicked(MouseEvent a) {
    int row = tree.getRowForLocation(a.getX(), a.getY()); 
    TreePath treePath = tree.getPathForLocation(a.getX(), a.getY()); 
    if (treePath != null) {
      if (a.getClickCount() == 2) {
	treeOpEdit();
      }
    }
  }

  public void mousePressed(MouseEvent a) {
  }
  
  public void mouseReleased (MouseEvent a) {
  }

  public void mouseEntered (MouseEvent a) {
  }

  public void mouseExited (MouseEvent a) {
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == add) {
      treeOpAdd();
    }
    else if (e.getSource() == delete) {
      treeOpDelete();
    }
    else if (e.getSource() == edit) {
      treeOpEdit();
    }
    else if (e.getSource() == changeToLeaf) {
      treeOpChangeToLeaf();
    }
    else if (e.getSource() == changeToNode) {
      treeOpChangeToNode();
    }            
  }  
  
 
  /**
   * Converts a Node of the tree (ie. candidates - the AND - OR operators)
   * into an appropriate logical operator.
   * Returns null if not successful.
   */
  public DefaultBoolKeywordExpr convertNodeToKeywordExpr(DefaultMutableTreeNode node) {    
    DefaultBoolKeywordExpr result;
    String objString = node.getUserObject().toString();

    if (node.getChildCount() >= 2) {
      if (objString.equals("AND")) {        
	result = new AndKeywordExpr();
      }
      else if (objString.equals("OR")) {        
	result = new OrKeywordExpr();
      }
      else {
	System.out.println("convertNodeToKeywordExpr <" 
			   + node + "> returning null as it was not" 
			   + " AND or OR");
	userMessage("Error, operator: " + objString 
	   + " not recognized.");
	result = null;
      }
    }
    else {
      System.out.println("convertNodeToKeywordExpr <" + node + 
	"> returning null it has less than 2 children.");
      userMessage("Error, operator: " + objString +
	    " must have two or more branches/sub-expressions.");
      result = null;
    }
    return result;
  }

  /**
   * Converts a leaf of the tree (ie. an expression) into
   * a comparision operator.
   * Returns null if not successful.
   */
  public BinaryKeywordExpr convertLeafToKeywordExpr(DefaultMutableTreeNode node) {
    BinaryKeywordExpr result = null;

    String expr = node.getUserObject().toString();
    expr = expr.trim();

    Object lhs = null,
            rhs = null;
    
    String opString = null,
            left = null,
            right = null;

    int splitIndex = -1;
    // try to split up the expression.
    try {
      // LHS may or may not have string delimiters "\"" 
      if ((expr.indexOf('\"') == 0) && (expr.length() > 1)) {
      	// lhs has delimiters
        splitIndex = expr.indexOf('\"', 1);
      }
      else {
      	//lhs has no delimiters
        splitIndex = expr.indexOf(' ') - 1;
      }

      left = expr.substring(0, splitIndex + 1).trim();

      String rest = expr.substring(splitIndex + 1, expr.length());
      rest = rest.trim();
      splitIndex = rest.indexOf(' ');

      // find the opperator
      opString = rest.substring(0, splitIndex).trim();
      
      // now find rhs
      right = rest.substring(splitIndex + 1, rest.length()).trim();
    }
    // malformed expression (e.g. no spaces)
    catch (StringIndexOutOfBoundsException e) {
      left = null;
      right = null;
      opString = null;
    }
    
    if (left == null || right == null || opString == null) {
      System.out.println("convertLeafToKeywordExpr: returning null as string not" 
			 + " parsed successfully");

      userMessage("Error, expression: " + node.getUserObject().toString() + 
	   " could not be parsed.");

      result = null;
    }    
    else {
      lhs = KeywordExpression.stringToValue(left);
      rhs = KeywordExpression.stringToValue(right);
            
      if ((lhs == null) || (rhs == null) || (opString == null)) {
	result = null;
      }
      else {
	if (opString.equals("=")) {
	  result = new EqKeywordExpr(lhs, rhs);
	}
	else if (opString.equals("!=")) {
	  result = new NEqKeywordExpr(lhs, rhs);
	}
	else if (opString.equals("<")) {
	  result = new LTKeywordExpr(lhs, rhs);    
	}
	else if (opString.equals(">")) {
	  result = new GTKeywordExpr(lhs, rhs);    
	}
	else if (opString.equals("<=")) {
	  result = new LEKeywordExpr(lhs, rhs);    
	}
	else if (opString.equals(">=")) {
	  result = new GEKeywordExpr(lhs, rhs);    
	}
	else if (opString.equals("like")) {
	  result = new LikeKeywordExpr(lhs, rhs);    
	}
	else if (opString.equals("notlike")) {
	  result = new NotLikeKeywordExpr(lhs, rhs);    
	}
	else {
	  System.out.println("convertLeafToKeywordExpr: returning null as" 
			   + " operator not found.");
	  userMessage("Error, operator: " + opString 
	   + " not recognized.");
	  
	  result = null;
	}
      }
    }
    return result;    
  }
  
  /**
   * Takes an expression tree and converts to a boolean keyword 
   * expression.
   * Returns null if not successful.
   */
  public DefaultBoolKeywordExpr convertToKeywordExpr(DefaultMutableTreeNode root) {
    DefaultBoolKeywordExpr expr = null;
    
    if (root.getChildCount() > 0) {         
      // something in the tree
      expr = convertNodeToKeywordExpr(root);
      
      if (expr != null) {
	// success        
	for (int i = 0; i < root.getChildCount(); i++) {
	  DefaultBoolKeywordExpr child = convertToKeywordExpr(
	      (DefaultMutableTreeNode) root.getChildAt(i));
          if (child == null) {
            System.out.println("convertToKeywordExpr: return null as" 
		+" child " + i + " was null");
	    return null;
          }
          else {
            expr.add(child);
          }
        } 
      }
    }
    else {
      // leaf            
      expr = convertLeafToKeywordExpr(root);
    }
    return expr;    
  }
   
  /**
   * Loads an expression so that it can be viewed and edited
   */  
  public void setKeywordExpression(KeywordExpression e) {
    root = treeCopy(e.getExpressionTree());
    refreshTree();
  }
  
  public KeywordExpression getKeywordExpression() {
    DefaultBoolKeywordExpr d = convertToKeywordExpr(root);
    KeywordExpression k = null;
    if (d != null) {
      k = new KeywordExpression(d);
    }

    return k;
  }
    
  /**
   * Helper method for copying a DefaultMutableTreeNode tree model 
   * 'deep down' to the leaf level.
   *
   */
  public static DefaultMutableTreeNode treeCopy(DefaultMutableTreeNode node) {
    DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(node.toString());

    Enumeration children = node.children();
   
    while (children.hasMoreElements()) {
      DefaultMutableTreeNode child = 
	(DefaultMutableTreeNode) children.nextElement();
      newNode.add(treeCopy(child));
    }

    return newNode;
  }


  void userMessage(String message) {
    JOptionPane.showMessageDialog(owner, message);    
  }

  private void refreshTree() {
    if (treeView != null) {      
      tree.removeMouseListener(this);
      tree.removeTreeSelectionListener(this);
      remove(treeView);
    }
    
    tree = new JTree(root);
    
    // sets it so the use can only highlight one node
    // at a time.
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    
    tree.putClientProperty("JTree.lineStyle", "Angled");
    tree.setEditable(false);
    tree.addMouseListener(this);
    tree.setVisibleRowCount(1000);

    for (int i = 0; i < tree.getRowCount(); i++) {
      tree.expandRow(i);
    }

    tree.addTreeSelectionListener(this);
        
    treeView = new JScrollPane(tree);        
    add(treeView, BorderLayout.CENTER);
    validate();
    // so nothing is selected 
    selectedNode = null;
  }

  public void treeOpEdit() {
    if (selectedNode == null) {
      return;
    }

    if (selectedNode.getChildCount() == 0) {
      // binary node
      BinaryOpExprEditor e = new BinaryOpExprEditor(this, owner, selectedNode);
      e.setModal(true);
      e.setSize(1080,240);

      Point p = owner.getLocation();
      Dimension d = owner.getSize();
      p.move(p.x + d.width/2 - 250, p.y + d.height/2);
      
      e.setLocation(p);

      e.show();
    }
    else {
      // operator node
      tree.expandPath(tree.getLeadSelectionPath());
      BoolExprEditor e = new BoolExprEditor(this, owner, selectedNode);    
      e.setModal(true);
      e.setSize(300,120);
      
      Point p = owner.getLocation();
      Dimension d = owner.getSize();
      p.move(p.x + d.width/2 - 250, p.y + d.height/2);
      
      e.setLocation(p);

      e.show();
    }
    refreshTree();    
  }

  /**
   * Add a node
   */
  private void treeOpAdd() {
    if (selectedNode == null) {
      return;
    }

    if (selectedNode.isLeaf()) {
      return;
    }
    else {
      DefaultMutableTreeNode child = new DefaultMutableTreeNode(defaultLeafValue);
      selectedNode.add(child);
    }
    refreshTree();    
  }

  /**
   * Delete a leaf
   */
  private void treeOpDelete() {
    DefaultMutableTreeNode setTo = null;

    if (selectedNode == null) {
      return;
    }
    
    if (selectedNode == root) {
      return;
    }

    // check if on last define    
    if ((selectedNode.getNextSibling() == null) &&
	(selectedNode.getPreviousSibling() == null)) {  
      setTo = (DefaultMutableTreeNode) selectedNode.getParent();      
    }
    else if (selectedNode.getNextSibling() != null){
      setTo = (DefaultMutableTreeNode) selectedNode.getNextSibling();            
    }
    else if (selectedNode.getPreviousSibling() != null) {
      setTo = (DefaultMutableTreeNode) selectedNode.getPreviousSibling();
    }
    selectedNode.removeFromParent();    
    refreshTree();            
    tree.setSelectionPath(getPathToRoot(setTo));    
    return;
  }

  /**
   * Turn a node into a leaf
   */
  private void treeOpChangeToLeaf() {
    if (selectedNode == null) {
      return;
    }
    
    if (selectedNode.isLeaf()) {
      return;
    }
    else {
      String obj = (String) selectedNode.getFirstLeaf().getUserObject();
      selectedNode.removeAllChildren();
      selectedNode.setUserObject(obj);
    }
    refreshTree();    
  }

  /**
   * Turn a leaf into a node
   */
  private void treeOpChangeToNode() {
    if (selectedNode == null) {
      return;
    }

    if (selectedNode.isLeaf()) {    
      String obj = (String) selectedNode.getUserObject();
      selectedNode.setUserObject(defaultNodeValue);
      
      DefaultMutableTreeNode child = new DefaultMutableTreeNode(obj);
      selectedNode.add(child);      

      DefaultMutableTreeNode right = new DefaultMutableTreeNode(defaultLeafValue);
      selectedNode.add(right);

      refreshTree();    
    }
    else {
      return;
    }
  }

  private boolean isLegalRHS(String s) {
    // value is empty string
    if (s.equals(""))
      return false;

    // no quotes: accepted as is
    if (s.indexOf('\"') == -1) {
      return true;
    }
    else if (rhsExp.getMatch(s) != null) {
      return true;
    }
    else {
      return false;
    }
  }
 
  static class BoolExprEditor extends JDialog implements ActionListener {
  
    private ExpressionBuilder expressionBuilder;
    
    private DefaultMutableTreeNode targetNode;
    
    private JButton okButton;
    
    private JButton cancelButton;
    
    /**
     * A list of valid binary opertors
     */
    private final String[] operators = 
      {
	"AND",
	"OR"
      };
    
    
    private JComboBox operator;
    
    /**
     * has edit really happened?
     */
    private boolean changesSaved = false;
  
    BoolExprEditor (ExpressionBuilder e, Frame owner, DefaultMutableTreeNode node) {
      super(owner, "Editing expression operator");
      this.expressionBuilder = e;
      targetNode = node;
      init();
    }
    
    private void init() {    
      getContentPane().setLayout(new BorderLayout());
      operator = new JComboBox(operators);
      operator.setSelectedItem(targetNode.toString());
      operator.addActionListener(this);

      JPanel temp;
      temp = new JPanel();
      temp.add(operator);
      getContentPane().add(temp, BorderLayout.NORTH);

      okButton = new JButton("ok");
      okButton.addActionListener(this);
      cancelButton = new JButton("cancel");
      cancelButton.addActionListener(this);
      
      temp = new JPanel();
      temp.add(okButton);
      temp.add(cancelButton);
      getContentPane().add(temp, BorderLayout.SOUTH);          
    }
    
    /**
     * returns true if the OK button has been pressed and
     * the changes have been accepted
     */
    public boolean okSelected() {
      return changesSaved;
    }

    public void actionPerformed(ActionEvent e) {      
      if (e.getSource() == okButton) {	
	if (saveChanges()) {
	  setVisible(false);
          dispose();
	}
      }
      else if (e.getSource() == cancelButton) {
	setVisible(false);
        dispose();
      }      
    }
  
    private boolean saveChanges() {
      targetNode.setUserObject(operator.getSelectedItem());
      changesSaved = true;
      return changesSaved;
    }  
    
  }


  static class BinaryOpExprEditor extends JDialog implements ActionListener {

    private ExpressionBuilder expressionBuilder;
    
    private DefaultMutableTreeNode targetNode;
    
    private JButton okButton;
    
    private JButton cancelButton;
    
    /**
     * A list of valid binary opertors
     */
    private final String[] operators = 
      {
	"=",
	"!=",
	"<",
	"<=",
	">",
	">=",
	"like",
	"notlike"
      };
    
    /**
     * an explanation of what can be type into the
     * keyword RHS text field.
     */
    private final String keywordSyntax = 
      "Keyword values (upper case with 'dot' notation): TPL.ID, ORIGFILE, OBS.NAME, RA";
    /**
     * an explanation of what can be type into the
     * string RHS text field.
     */
    private final String stringSyntax = 
      "String values (contained within double quotes): \"flat_001\", \"SCIENCE\", \"23/04/97\", \"12.3\"";
    
    /**
     * an explanation of what can be type into the
     * numeric RHS text field.
     */
    private final String numberSyntax = 
      "Numeric values : 12, 13.5, 0.7, " + "45.4f" + ", -23";
    
    /**
     * an explanation of what can be type into the
     * like/notlike RHS text field.
     */
    private final String likeSyntax = 
      "like/notlike (String value using '*' as a wild card): \"*flat*\", \"NTT*\"";

    private JTextField lhsText;

  
    private JTextField rhsText;

    private JComboBox operator;
  
    /**
     * has edit really happened?
     */
    private boolean changesSaved = false;

    /**
     * For restoring what was in the lhsText box if an invalid
     * keyword name is entered
     */
    private String lhsTextBack;
    
    /**
     * For restoring what was in the rhsText box if an invalid
     * value is entered
     */
    private String rhsTextBack;

    BinaryOpExprEditor (ExpressionBuilder e, Frame owner, 
			DefaultMutableTreeNode node) {

      super(owner, "Editing boolean expression");
      this.expressionBuilder = e;
      targetNode = node;
      init();
    }
  
    private void init() {    
      BinaryKeywordExpr expr;

      expr = expressionBuilder.convertLeafToKeywordExpr(targetNode);
            
      // so it will be OK when OK is pressed
      if (expr == null) {
	expr = new EqKeywordExpr(new Keyword("KEYWORD", null), new String("VALUE"));
      }
      
      getContentPane().setLayout(new BorderLayout());
      
      JPanel temp;

      lhsTextBack = KeywordExpression.valueToString(expr.getLeftValue());
      rhsTextBack = KeywordExpression.valueToString(expr.getRightValue());      

      lhsText = new JTextField(lhsTextBack, 15);         
      lhsText.addActionListener(this);
      rhsText = new JTextField(KeywordExpression.valueToString(expr.getRightValue()), 25);    
      rhsText.addActionListener(this);

      operator = new JComboBox(operators);
      operator.setSelectedItem(expr.getOpString());
      operator.addActionListener(this);
    
      temp = new JPanel();
      temp.add(lhsText);
      temp.add(operator);
      temp.add(rhsText);
      
      getContentPane().add(temp, BorderLayout.NORTH);

      temp = new JPanel(new GridLayout(4,1));
            
      JLabel j1 = new JLabel(keywordSyntax);
      j1.setForeground(Color.black);
      temp.add(j1);

      JLabel j2 = new JLabel(stringSyntax);
      j2.setForeground(Color.black);
      temp.add(j2);

      JLabel j3 = new JLabel(numberSyntax);
      j3.setForeground(Color.black);
      temp.add(j3);

      JLabel j4 = new JLabel(likeSyntax);
      j4.setForeground(Color.black);
      temp.add(j4);

      temp.setBorder(new EmptyBorder(5,5,5,5));

      getContentPane().add(temp, BorderLayout.CENTER);      
     
      okButton = new JButton("ok");      
      okButton.addActionListener(this);
      cancelButton = new JButton("cancel");      
      cancelButton.addActionListener(this);
      
      temp = new JPanel();
      temp.add(okButton);
      temp.add(cancelButton);
      getContentPane().add(temp, BorderLayout.SOUTH);          

      lhsText.requestFocus();
    }
  
    /**
     * returns true if the OK button has been pressed and
     * the changes have been accepted
     */
    public boolean okSelected() {
      return changesSaved;
    }

    public void actionPerformed(ActionEvent e) {      
      if ((e.getSource() == okButton) ||
	  (e.getSource() == lhsText) ||
	  (e.getSource() == rhsText)) {
	
	if (Keyword.validName(lhsText.getText())) {
	  if (expressionBuilder.isLegalRHS(rhsText.getText())) {
	    if (saveChanges()) {
	      setVisible(false);
	      dispose();
	    }
	  }
	  else {
	    rhsText.setText(rhsTextBack);
	  }
	}
	else {
	  lhsText.setText(lhsTextBack);
	}
      }      
      else if (e.getSource() == cancelButton) {
	setVisible(false);
        dispose();
      }      
    }

    /** 
     * Writes changes to the tree model.
     * Returns false if not successful
     */
    private boolean saveChanges() {
      String lhs = lhsText.getText();
      String rhs = rhsText.getText();

      // check if valid left and right side
      Object lhsObj = KeywordExpression.stringToValue(lhs);
      if (lhsObj == null) {
	expressionBuilder.userMessage("Value: " + lhs + " is invalid");
	return false;
      }

      Object rhsObj = KeywordExpression.stringToValue(rhs);
      if (rhsObj == null) {
	expressionBuilder.userMessage("Value: " + rhs + " is invalid");
	return false;
      }

      // check if valid opertator
      if (operator.getSelectedItem() == null) {
	expressionBuilder.userMessage("Please select an operator");
	return false;
      }

      // normalise a numeric rhs by converting it to a float and back
      try {
	rhs = (Float.valueOf(rhs)).toString();
      }
      catch (NumberFormatException e) {
	// if not a number leave rhs alone
      }
            

      // something like RA = 23
      // not quote delimitation 
      targetNode.setUserObject(new String(lhs + " " + operator.getSelectedItem().toString()
					  + " " + rhs));
      changesSaved = true;       

      return true;            
    }
  }

}
