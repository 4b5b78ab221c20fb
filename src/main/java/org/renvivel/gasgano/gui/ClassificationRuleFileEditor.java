package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Element;

import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.oca.parser.ParseException;

/**
 * Editor for the classification rule file.
 * <p/>
 * For this tool to work properly, the read/write permissions
 * should be as follows:
 * <ol>
 * <li> When opening the editor, the given rule file needs read
 * permissions. If the file is not readable, the editor can not
 * be opened at all. This exception should be handled properly
 * by the caller.
 * <li> To save the changes made in the editor, the file needs
 * to be writable. Without permission to write, the file is
 * opened in read only mode.
 * </ol>
 */
public class ClassificationRuleFileEditor extends JDialog implements ActionListener {

    // Shared constants
    private final static String ACTION_SAVE = "save";
    private final static String ACTION_CLOSE = "close";

    // Private data
    private final JTextArea textArea;
    private final JScrollPane scrollableTextArea;
    private final JButton saveButton, closeButton;
    private final JLabel caretCoords;
    private final String ruleFile;
    private final String title;
    private boolean edited = false;
    private boolean ruleFileChanged = false;


    /**
     * Creates the editor dialog for the classification rule file.
     *
     * @param ruleFile The classification rule file.
     * @throws Exception If the file can not be read.
     * For further information see the class description.
     */
    public ClassificationRuleFileEditor(String ruleFile) throws Exception {

        this.title = "Rule File Editor - " + ruleFile;
        this.ruleFile = ruleFile;
        setTitle(title);

        // Try to load the file, inform the caller if not successful.
        // This needs to be done first, so that no GUI is created
        // if it fails.
        String fileContent;
        // Any load failure is rethrown as a plain Exception that carries only the message, without
        // the original exception as cause.
        try {
            fileContent = loadFile(ruleFile);
        } catch (Exception e) {
            throw new Exception("Unable to load rule file [" +
                    ruleFile + "]: " + e.getMessage());
        }

        // Handle window close event,
        // ask about changes and possibly save
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Closing from the window frame goes through the same prompt as the Close button. With
        // DO_NOTHING_ON_CLOSE the dialog stays open unless saveAndExit returns true.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent w) {
                if (saveAndExit()) {
                    dispose();
                }
            }
        });

        // Create text area
        textArea = new JTextArea(fileContent);
        scrollableTextArea = new JScrollPane(textArea);

        // Create buttons
        saveButton = new JButton("Save");
        closeButton = new JButton("Close");

        // Set editable/not editable depending on write permissions
        boolean writable = new File(ruleFile).canWrite();
        if (!writable) {
            GUIUtils.userMessage(this, "Rule file [" + ruleFile + "] is not writable.\n" +
                    "Opening in read only mode.\n" +
                    "Editing and saving will not be allowed.");
        }
        textArea.setEditable(writable);

        // Register the document listener
        if (writable) {
            // Edits are tracked only for writable files, so a read-only editor never counts as
            // edited and never prompts on close. The listener is added after the text is set, so
            // the loaded content does not count as an edit.
            textArea.getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent e)  {
                    setEdited(true);
                }
                public void insertUpdate(DocumentEvent e)  {
                    setEdited(true);
                }
                public void removeUpdate(DocumentEvent e)  {
                    setEdited(true);
                }
            });
        }

        // Enable/disable save button depending on write permissions
        saveButton.setEnabled(writable);

        // Text area listener for caret position
        caretCoords = new JLabel("Row 1, Column 1");
        textArea.addCaretListener(new CaretListener() {

            public void caretUpdate(CaretEvent e) {
                // Find the caret position
                int caretPosition = textArea.getCaretPosition();
                Element root = textArea.getDocument().getDefaultRootElement();

                // Find the line number
                int row = root.getElementIndex(caretPosition);

                // Find the column position
                int column = caretPosition - root.getElement(row).getStartOffset();
                // Row and column come from the document as zero-based values and are shown
                // one-based. Example: caret at offset 12 on a line starting at offset 10 shows
                // Column 3.
                caretCoords.setText("Row " + (row + 1) + ", Column " + (column + 1));
            }
        });

        // Build the GUI
        add(BorderLayout.CENTER, scrollableTextArea);
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.LINE_AXIS));
        add(bottomPanel, BorderLayout.SOUTH);
        bottomPanel.add(caretCoords);
        bottomPanel.add(Box.createHorizontalGlue());
        saveButton.addActionListener(this);
        saveButton.setActionCommand(ACTION_SAVE);
        closeButton.addActionListener(this);
        closeButton.setActionCommand(ACTION_CLOSE);
        bottomPanel.add(saveButton);
        bottomPanel.add(closeButton);

        // Initially no data can be saved
        setEdited(false);

        // Set sensible preferred and minimum sizes, then pack the components
        setPreferredSize(new Dimension(800, 600));
        setMinimumSize(new Dimension(320, 240));
        pack();

        // ensure the file is correct and advice in case it is not
        isRuleFileCorrect();
    }

    /**
     * Processes button clicks.
     * <tt>isRuleFileCorrect()</tt> is called before a save operation.
     * If the file is correct, <tt>saveFile()</tt> is executed.
     * If close was pressed, <tt>saveAndExit()</tt> is called and the
     * dialog is disposed if it returns true.
     *
     * @see org.renvivel.gasgano.gui.ClassificationRuleFileEditor#isRuleFileCorrect
     * @see org.renvivel.gasgano.gui.ClassificationRuleFileEditor#saveFile
     * @see org.renvivel.gasgano.gui.ClassificationRuleFileEditor#saveAndExit
     */
    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();

        // Save is refused while the text does not parse. The dialog from isRuleFileCorrect is the
        // only feedback.
        if (action.equals(ACTION_SAVE)) {
            // Save the rule file, but only if it is correct
            if (isRuleFileCorrect()) {
                saveFile();
            }
        } else if (action.equals(ACTION_CLOSE)) {
            if (saveAndExit()) {
                dispose();
            }
        }
    }

    /**
     * Brings up a warning message if unsaved data exists and let's
     * the user either save the file or discard the changes.
     * If the data is saved, the returned error code of the save
     * action is passed to the caller, otherwise true is returned.
     * If no data has been changed, this method returns true.
     *
     * @return If the file was successfully saved, or the user pressed
     * "no" in the dialog.
     *
     * @see org.renvivel.gasgano.gui.ClassificationRuleFileEditor#saveFile
     */
    private boolean saveAndExit() {

        boolean exit = false;

        // Cancel, or closing the confirm dialog, leaves exit false and the editor stays open. A
        // failed parse or a failed write also keeps it open.
        if (edited) {
            // File is not saved. Ask user if to save.
            int result = JOptionPane.showConfirmDialog(this,
                    "The rule file has been changed.\n\n" +
                            "Would you like to save the changes?");

            if (result == JOptionPane.YES_OPTION) {
                // Save only if file is correct
                if (isRuleFileCorrect()) {
                    // Proceed only if successfully saved
                    boolean successfullySaved = saveFile();
                    if (successfullySaved) {
                        exit = true;
                    }
                }

            } else if (result == JOptionPane.NO_OPTION) {
                // user want's to discard changes
                exit = true;
            }
        } else {
            // nothing changed: all is fine
            exit = true;
        }

        return exit;
    }

    /**
     * Loads a file into a String and returns this String.
     * Exceptions are not handled for this method.
     *
     * @param filename The file to load.
     * @return The file contents as a String.
     * @throws FileNotFoundException
     * @throws IOException
     */
    private static String loadFile(String filename) throws FileNotFoundException, IOException {
        File file = new File(filename);
        FileReader fileReader = new FileReader(filename);
        BufferedReader bufferedReader = new BufferedReader(fileReader);
        // The file length is only a capacity hint. Every line, the last one included, gets "\n",
        // so a file without a final newline gains one, and "\r\n" endings become "\n" once saved.
        StringBuilder fileContent = new StringBuilder((int) file.length());

        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                fileContent.append(line + "\n");
            }
        } finally {
            bufferedReader.close();
        }
        return fileContent.toString();
    }

    /**
     * Tries to save the class rule file and sets the <tt>edited</tt> flag to
     * <code>false</code> if the file could be saved.
     *
     * @return True if file was saved, false if an IOException occurred.
     */
    private boolean saveFile() {

        try {
            // FileWriter replaces the whole file and, like FileReader in loadFile, uses the
            // platform default charset.
            Writer writer = new BufferedWriter(new FileWriter(ruleFile));
            try {
                writer.write(textArea.getText());
            } finally {
                writer.close();
            }
            setEdited(false);
            // Stays true once any save succeeds, even if later edits are discarded.
            ruleFileChanged = true;
            return true;
        } catch (IOException ex) {
            GUIUtils.userMessage(this, "Unable to save file [" + ruleFile + "].\n\n" + ex.getMessage());
            return false;
        }
    }

    /**
     * Sets the <tt>edited</tt> flag and updates the window title and save
     * button.
     *
     * @param edited The new state.
     */
    private void setEdited(boolean edited) {
        this.edited = edited;
        setTitle(title + (edited ? "*" : ""));
        // Save is enabled only while there are unsaved edits. In read-only mode nothing calls
        // setEdited(true), so it stays disabled.
        saveButton.setEnabled(edited);
    }

    /**
     * Tries to parse the text area content as classification rules. If
     * parsing failed, an error message is shown to the user, information
     * about the error is retrieved by extracting the property <tt>message</tt>
     * from <tt>org.renvivel.oca.parser.ParseException</tt>.
     *
     * @return True if the class rule file is ok.
     */
    private boolean isRuleFileCorrect() {
        boolean isCorrect = false;

        try {
            // The classifier built here is discarded; only whether the text parses matters. The
            // bytes use the platform default charset, as the saved file does.
            DFSDataModel.createClassifier(
                    new ByteArrayInputStream(textArea.getText().getBytes()));
            isCorrect = true;
        } catch (ParseException e) {
            GUIUtils.userError(this, "The rule file contains errors: \n\n" + e.getMessage());
        } catch (Exception e) {
            GUIUtils.userMessage(this, "Unexpected exception while accessing rules file [" +
                    ruleFile + "].\n" + e.getMessage());
        } catch (Error e) {
            GUIUtils.userMessage(this, "Unexpected error while accessing rules file [" +
                    ruleFile + "].\n" + e.getMessage());
        }

        return isCorrect;
    }

    /**
     * Returns true, if the rule file has been saved. The caller
     * can ensure the data model to be updated.
     *
     * @return True if the changed rule file was saved.
     */
    public boolean isRuleFileChanged() {
        return ruleFileChanged;
    }
}
