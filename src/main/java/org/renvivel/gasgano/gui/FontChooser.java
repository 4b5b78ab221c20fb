/*
 * Lets a user pick a font family, size, bold and italic style while a sample label previews the
 * result. The constructor copies the starting font into a SimpleAttributeSet and into the
 * controls, and registers this component as the one action listener of all four controls. Each
 * action copies any changed control value into the attribute set, then rebuilds the preview font
 * from that set and keeps it as the result that getNewFont returns. The component is meant to sit
 * inside a dialog, as main shows with a confirm dialog.
 */
package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Font Dialog
 */
public class FontChooser extends JComponent implements ActionListener {

  /**
   * These sizes are offered for choosing. A starting size not in the list is added to the combo
   * box so that it is shown and kept until the user picks another size.
   */
  private static final String[] sizes = {"3","4","6","8","10","12","14","16","18" };
    private JComboBox fontName;
    private JCheckBox fontBold;
    private JCheckBox fontItalic;
    private JComboBox fontSize;
    private JLabel previewLabel;
    private SimpleAttributeSet attributes;
    private Font newFont;

    public FontChooser(Font font) {
      setLayout(new BorderLayout());
      attributes = new SimpleAttributeSet();
      String[] fontList=null;
      Container temp = new JPanel();
      // Seeding the result with the starting font means getNewFont returns it unchanged if the
      // user never touches a control.
      newFont = font;
      // The attribute set starts equal to the font, so the first action only rewrites values that
      // really differ and getAttributes is valid before any change.
      StyleConstants.setFontSize(attributes, font.getSize());
      StyleConstants.setFontFamily(attributes, font.getFamily());
      StyleConstants.setBold(attributes, font.isBold());
      StyleConstants.setItalic(attributes, font.isItalic());

      try {
	fontList = Toolkit.getDefaultToolkit().getFontList();
      } catch (Exception ex) {
      }
      fontName = new JComboBox(fontList);
      fontName.setSelectedItem(font.getFamily());
      fontName.addActionListener(this);
      fontSize = new JComboBox(sizes);
      // A starting size such as 11 is not in the list, so "11" is appended and then selected;
      // without it the non-editable combo box could not show that size.
      if(!Arrays.asList(sizes).contains(String.valueOf(font.getSize())))
        fontSize.addItem(String.valueOf(font.getSize()));
      fontSize.setSelectedItem(String.valueOf(font.getSize()));
      fontSize.addActionListener(this);
      fontBold = new JCheckBox("Bold");
      fontBold.addActionListener(this);
      if(font.isBold()==true) fontBold.setSelected(true);
      fontItalic = new JCheckBox("Italic");
      fontItalic.addActionListener(this);
      if(font.isItalic()==true) fontItalic.setSelected(true);
      temp.add(fontName);
      temp.add(new JLabel("  Size:  "));
      temp.add(fontSize);
      temp.add(fontBold);
      temp.add(fontItalic);
      add(temp, BorderLayout.NORTH);
      JPanel previewPanel = new JPanel(new BorderLayout());
      previewLabel = new JLabel("  Here's a sample of this font.");
      previewLabel.setFont(font);
      previewPanel.add(previewLabel,BorderLayout.CENTER);
      previewPanel.setMinimumSize(new Dimension(100,100));
      previewPanel.setPreferredSize(new Dimension(100,100));
      add(previewPanel, BorderLayout.SOUTH);
    }

    public void actionPerformed(ActionEvent e) {
      if(!StyleConstants.getFontFamily(attributes).equals(fontName.getSelectedItem()))
        StyleConstants.setFontFamily(attributes, (String)fontName.getSelectedItem());
      // Every combo box item is a string of digits, either from the sizes list or from
      // String.valueOf, so parseInt does not fail here.
      if(StyleConstants.getFontSize(attributes) != Integer.parseInt((String)fontSize.getSelectedItem()))
        StyleConstants.setFontSize(attributes, Integer.parseInt((String)fontSize.getSelectedItem()));
      if(StyleConstants.isBold(attributes) != fontBold.isSelected())
        StyleConstants.setBold(attributes, fontBold.isSelected());
      if(StyleConstants.isItalic(attributes) != fontItalic.isSelected())
        StyleConstants.setItalic(attributes, fontItalic.isSelected());
      updatePreviewFont();
    }

    protected void updatePreviewFont() {
        String family = StyleConstants.getFontFamily(attributes);
        boolean bold = StyleConstants.isBold(attributes);
        boolean italic = StyleConstants.isItalic(attributes);
        int size = StyleConstants.getFontSize(attributes);
    	// The style flags add up, for example bold and italic give Font.BOLD plus Font.ITALIC, 1
    	// plus 2, which is 3; neither gives 0, the plain style.
    	Font f = new Font(family, 
			  (bold ? Font.BOLD : 0)+(italic ? Font.ITALIC : 0), 
			  size);
	previewLabel.setFont(f);
	previewLabel.repaint();
	newFont = f;
    }

    public Font getNewFont() {
        return newFont;
    }

    public AttributeSet getAttributes() {
        return attributes;
    }

    public static void main(String[] args) {
      JFrame myMainFrame = new JFrame("test dana font chooser");
      myMainFrame.setSize(100,100);
      myMainFrame.pack();
      myMainFrame.setVisible(true);
      FontChooser fchooser = new FontChooser(new Font("SansSerif", Font.ITALIC, 18));
      // OK_OPTION and YES_OPTION are both 0, so pressing OK passes this test.
      if(JOptionPane.showConfirmDialog(myMainFrame, fchooser, "Edit fonts", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.YES_OPTION) {
        System.out.println("selected Font is:"+fchooser.getNewFont().toString());
      }
      System.exit(0);
    } 
}
