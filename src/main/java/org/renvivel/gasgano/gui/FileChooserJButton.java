package org.renvivel.gasgano.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * 
 * A JButton with a label "..." for opening a JFileChooser.
 * A file chosen with the JFileChooser will be displayed in
 * a text field component.
 * 
 */
public class FileChooserJButton extends JButton {

    /** A text field that displays the path of the choosen file */
    private final JTextField textField;
    
    /** The file chooser component */
    private final JFileChooser fileChooser;
    
    /**
     * Both defaults are applied to the chooser on every click, so setter changes take effect on
     * the next dialog.
     */
    private String fileChooserTitle = "";
    
    private String fileChooserApproveButtonText = "Ok";

    /**
     * A constructor for the FileChooserButton.
     * 
     * @param tField The text field that displays the path of the choosen file
     * @param fChooser The file chooser component.
     */
    public FileChooserJButton(final JTextField tField, final JFileChooser fChooser) {
        textField = tField;
        fileChooser = fChooser;
        setText("...");
        addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                
                String path;
                // With a null text field or chooser, clicking does nothing.
                if( textField != null && fileChooser != null ) {
                    
                    fileChooser.setDialogTitle(fileChooserTitle);
                    
                    path = textField.getText();
                    // Only a non-empty field preselects a file; otherwise the chooser keeps its
                    // previous selection.
                    if(path.length() > 0)
                    {
                        fileChooser.setSelectedFile(new File(path));
                    }
                    
                    // Cancel or close leaves the text field unchanged.
                    if(fileChooser.showDialog(FileChooserJButton.this, 
                            fileChooserApproveButtonText)
                            == JFileChooser.APPROVE_OPTION) 
                    {
                        File f = fileChooser.getSelectedFile();
                        textField.setText(f.getPath());
                    }
                    
                }
            }
        });
    }

    /** 
     * Returns the file chooser component
     * @return the file chooser component
     */
    public JFileChooser getFileChooser() {
        // Returns the same chooser used by the button, so changes made to it carry into later
        // dialogs.
        return fileChooser;
    }

    /**
     * Returns the title as it is displayed on the file chooser dialog
     * @return the title as it is displayed on the file chooser dialog
     */
    public String getFileChooserTitle() {
        return fileChooserTitle;
    }
   
    /**
     * Returns the text field
     * @return the text field
     */
    public JTextField getTextField() {
        return textField;
    }
        
    /**
     * Sets the title as it is displayed on the file chooser dialog
     * @param fileChooserTitle
     */
    public void setFileChooserTitle(String fileChooserTitle) {
        this.fileChooserTitle = fileChooserTitle;
    }
    
    /**
     * Returns the text that is displayed on the approve button of the
     * file chooser dialog.
     * @return the text that is displayed on the approve button of the
     * file chooser dialog.
     */
    public String getFileChooserApproveButtonText() {
        return fileChooserApproveButtonText;
    }
    
    /** Sets the text that is to be displayed on the approve button
     * of the file chooser dialog.
     * 
     * @param fileChooserApproveButtonText
     */
    public void setFileChooserApproveButtonText(
            String fileChooserApproveButtonText) {
        this.fileChooserApproveButtonText = fileChooserApproveButtonText;
    }
    
}
