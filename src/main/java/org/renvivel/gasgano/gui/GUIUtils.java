package org.renvivel.gasgano.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.renvivel.gasgano.tools.Exec;

/**
 * <p>Title: GUIUtils</p>
 */
public class GUIUtils {

  public static Color dataBaseColor = new Color(0.1f,0.3f,0.1f);
  private static final String  iconbase = "/org/renvivel/gasgano/gui/icons/";

  public static final String dataGif     = iconbase+"data.gif";
  public static final String redGif      = iconbase+"redfits.gif";
  public static final String rawGif      = iconbase+"rawfits.gif";
  public static final String tfitsGif    = iconbase+"tfits.gif";
  public static final String hrglasGif   = iconbase+"ib_hourglas.gif";
  public static final String readGif     = iconbase+"readfits.gif";
  public static final String videoGif    = iconbase+"video.gif";
  public static final String documentGif = iconbase+"document.gif";
  public static final String disknavGif  = iconbase+"kdisknav.gif";
  public static final String gasganoGif  = iconbase+"Gasgano2.gif";
  public static final String podraceJpg  = iconbase+"podrace_bg.jpg";


  public  static final String obNodeIcon = iconbase+"obFolder.gif";
  public  static final String interNodeIcon = iconbase+"interFolder.gif";
  public  static final String defaultNodeIcon = iconbase+"folder.gif";
  public  static final String programNodeIcon = iconbase+"pgFolder.gif";
  public  static final String telNodeIcon = iconbase+"telFolder.gif";

  /**
   * These labels are created when the class is initialised, so every icon named here must be on
   * the classpath. Each label is one shared Swing component, and adding it to a second container
   * removes it from the first.
   */
  public static JLabel obLabel     = new
      JLabel(new ImageIcon(GUIUtils.class.getResource
                 (obNodeIcon)),SwingConstants.CENTER);
  public static JLabel interLabel     = new
      JLabel(new ImageIcon(GUIUtils.class.getResource
                 (interNodeIcon)),SwingConstants.CENTER);
  public static JLabel defaultLabel     = new
      JLabel(new ImageIcon(GUIUtils.class.getResource
                 (defaultNodeIcon)),SwingConstants.CENTER);
  public static JLabel programLabel     = new
      JLabel(new ImageIcon(GUIUtils.class.getResource
                 (programNodeIcon)),SwingConstants.CENTER);
  public static JLabel telLabel     = new
      JLabel(new ImageIcon(GUIUtils.class.getResource
                 (telNodeIcon)),SwingConstants.CENTER);
  public static JLabel dataLabel     = new
      JLabel(new ImageIcon(GUIUtils.class.getResource
                 (dataGif)),SwingConstants.CENTER);
  public static JLabel redLabel      = new
      JLabel(new ImageIcon(GUIUtils.class.getResource
                 (redGif)),SwingConstants.CENTER);
  public static final JLabel gasgLabel1 = new JLabel(new ImageIcon(GUIUtils.class.getResource
       (iconbase + "gasgano.gif")));
  public static final JLabel gasgLabel2 = new JLabel(new ImageIcon(GUIUtils.class.getResource
        (iconbase + "Gasgano2.gif")));
  public static final JLabel gasgLabel3 = new JLabel(new ImageIcon(GUIUtils.class.getResource
        (iconbase + "bg.esologo.gif")));

  /**
   * Given a string from rectToString, convert it back
   * to a java.awt.Rectangle object.
   *
   */
  public static Rectangle stringToRect(String tmp) {
    Rectangle rc=null;
    int h=0;
    int x=0;
    int y=0;
    // Returns null when there are fewer than three commas. A null string throws
    // NullPointerException, and a field that is not an integer throws NumberFormatException. For
    // example, "10,20,300,400" gives x=10, y=20, width=300, height=400.
    int i1 = tmp.indexOf(",");
    // If i1 is -1 there are no commas at all, so this search and the next also give -1, and the
    // check below catches it.
    int i2 = tmp.indexOf(",", i1+1);
    int i3 = tmp.indexOf(",", i2+1);
    if (i1 == -1 || i2 == -1 || i3 == -1)
      return rc;
    x = Integer.parseInt(tmp.substring(0, i1));
    y = Integer.parseInt(tmp.substring(i1+1, i2));
    int w = Integer.parseInt(tmp.substring(i2+1, i3));
    // Everything after the third comma is the height, so "1,2,3,4,5" fails to parse instead of
    // ignoring the extra field.
    h = Integer.parseInt(tmp.substring(i3+1, tmp.length()));

    rc = new Rectangle(x,y,w,h);
    return rc;
  }

  /**
   * Convert a java.awt.Rectangle object to a string.
   * The string is formated as: x,y,width,height
   * and can be converted back to a Rectangle object via
   * the stringToRect() routine.
   *
   */
  public static String rectToString(Rectangle tmp) {
    String rc=null;
    if (tmp == null) {return rc;}
    // Produces the exact x,y,width,height form that stringToRect parses. Negative coordinates
    // survive the round trip because parseInt accepts a leading minus sign.
    rc = new String(tmp.x+","+tmp.y+","+tmp.width+","+tmp.height);
    return rc;
  }

 /**
  * Convenience method for running an external command from
  * a GUI component.
  * The cursor on the GUI component is set to WAIT_CURSOR while
  * running the command and restored afterwards.
  * If the return code from the exec() call is not equal to
  * okResult, a user warning will result.
  *
  * @param comp A GUI component. The cursor on this GUI component will be set to WAIT_CURSOR.
  *  User warning messages if the return code isn't equal to okResult will be centered on this
  *  GUI component.
  * @param command A shell command.
  * @param okResult The return code from the exec() call for a successul run.
  * @return The return code from the exec() call putting command to the command line.
  *
  */
  public static int runCommandInGui(Component comp, String command, int okResult){
    // The current cursor is saved before the wait cursor is set, so it can be restored after the
    // command returns.
    Cursor c = comp.getCursor();
    int rc = 0;
    comp.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    rc = Exec.runCommand(command);
    comp.setCursor(c);
    if (rc != okResult) {
      // The dialog shows the command as cleverProcessCommand formats it, while standard error gets
      // the raw command string.
      userMessage(comp,"Error: "+rc+" running command:\n" + Exec.cleverProcessCommand(command));
      System.err.println("Error: "+rc+" running command:\n" + command+"\n");
    }
    return rc;
  }

  public static void userMessage(Component comp, Object msg) {
    JOptionPane.showMessageDialog(comp, msg);
  }
  public static void userMessage(Component comp, String title, Object msg) {
    JOptionPane.showMessageDialog(comp, msg, title, JOptionPane.INFORMATION_MESSAGE);
  }

  public static void userError(Component comp, Object msg) {
    JOptionPane.showMessageDialog(comp, msg, "Error", JOptionPane.ERROR_MESSAGE);
  }

  public static String getIconbase() {
    return iconbase;
  }

  /**
   * Set the location of a window such that it is centered on
   * another component.
   * @param ref Component with a known location on the screen.
   * @param targ Target window. This window will be centered on ref.
   */
  public static void center(Component ref, JFrame targ){
    // A null ref centres the frame on the screen.
    targ.setLocationRelativeTo(ref);
  }


  /**
   * If a cell is currently being edited, force it to be committed.
   * This is necessary if the the user wants to do something else such as
   * insert a row or continue editing.
   * JTable doesn't check the value as it is edited until the focus moves
   * to another cell. That means the string representation in the table
   * model won't have been updated yet. Invoking
   * getCellEditor(row, col).stopCellEditing() will cause the table model
   * cell to be updated.
   * Without this call, a user could click on a cell containing a string
   * and immediately click "Insert Row", for say, and the table model
   * wouldn't yet have been updated.
   */
  public static void stopEditing(JTable table){
    int row;
    int col;
    row = table.getEditingRow();
    col = table.getEditingColumn();

    // getEditingRow and getEditingColumn give -1 when no cell is being edited, so nothing happens
    // then. If stopCellEditing rejects the value, the cell stays in editing mode.
    if (row >=0 && row < table.getRowCount() &&
        col >=0 && col < table.getColumnCount()) {
        table.getCellEditor(row, col).stopCellEditing();
    }
  }

}
