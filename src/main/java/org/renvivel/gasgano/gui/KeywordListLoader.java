package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.DirUtils;

/**
 *  Helper class for easily editing menues for the user and returning
 *	a list of keywords and menu labels.
 *
 */
public class KeywordListLoader extends javax.swing.JPanel implements ActionListener
    {
    /**
     * The editor and this panel share one KeywordTable, so a file loaded here shows in the editor
     * without copying.
     */
    private KeywordListEditor	editorPanel =	null;
    private KeywordTable		kwTable =		null;

    private static final String openItem = "Load Keyword List";
    private		JButton		openButton =	null;
    
    private		JFileChooser	fileChooser =	null;

    
    /**
     * For testing use of this component in the JFC
     * @param args Args
     */
    public static void main(String[] args)
        {
        // The frame is never made visible; it only parents the dialog.
        JFrame frame = new JFrame("Keyword Loader");

        KeywordListLoader loader = new KeywordListLoader();

        if (JOptionPane.showConfirmDialog(
                frame,
                loader,
                "Load keyword list",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
            {
            // The keyword and label lists are parallel: index i of each belongs to the same row.
            Vector vec = loader.getKeywordTable().getKeywordList();
            for (int i = 0; i < vec.size(); i++)
                {
                /* print */
                System.out.println(vec.elementAt(i).toString());
                }
         
            vec = loader.getKeywordTable().getKeywordLabelList();
            for (int i = 0; i < vec.size(); i++)
            {
            /* print */
            System.out.println(vec.elementAt(i).toString());
            }           
            
            }
        
        // Exits whether OK or Cancel was chosen.
        System.exit(0);
        }

    /**
     * Create an empty list
     */
    public KeywordListLoader()
        {
        // BorderLayout is needed because init() places the editor at CENTER and the buttons at
        // SOUTH.
        super(new BorderLayout());
        kwTable = new KeywordTable();
        init();
        }

    /**
     * Create the list with a file.
     * @param kwFile Path
     */
    public KeywordListLoader(String kwFile)
        {
        super(new BorderLayout());
        // A failed read is not reported here; the table holds whatever valid lines were parsed, or
        // one blank row.
        kwTable = new KeywordTable(kwFile);
        init();
        }

    private void init()
        {
        JPanel		buttonPanel;

        /* Layout buttons */
        buttonPanel = new JPanel();

        /* Set up the editor */
        editorPanel = new KeywordListEditor(kwTable);
        // Read-only in this panel, so the load button is its way of changing the list.
        editorPanel.setReadOnly(true);
        add(editorPanel, BorderLayout.CENTER);

        /* Set up the load button */
        openButton = new JButton(openItem);
        openButton.addActionListener(this);
        buttonPanel.add(openButton);

        /* Add buttons to the main panel */
        add(buttonPanel, BorderLayout.SOUTH);
        }

    /**
     * Callback for actions.
     * @param event ActionEvent
     */
    public void actionPerformed(ActionEvent event)
        {
        if (event.getActionCommand() == openItem)
            openFile();
        }

    /**
     * The chooser is built once and kept, so it stays in the last visited directory; later calls
     * rescan so files added since the last open are listed.
     */
    private JFileChooser getFileChooser()
        {
        if (fileChooser == null)
            {
            // Start in the configured keyword list directory
            DFSDataModel.getDataModel();
            // The start directory comes from the KEYWORDLIST_DIR property, made absolute.
            String kwDir  = DirUtils.convertAbsoluteDir(PropertyDB.getInstance().getProperty("KEYWORDLIST_DIR"));
            fileChooser = new SwingFileChooser(kwDir);

            }
        else
            fileChooser.rescanCurrentDirectory();
        return fileChooser;
        }

    /**
     * Access to the table containing the keywords and the labels.
     */
    public KeywordTable getKeywordTable()
        {
        return kwTable;
        }
    
    /**
     * Chooser options are set on every open because the chooser instance is shared across calls.
     */
    private	void	openFile()
        {
        JFileChooser	openChooser = getFileChooser();
        openChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        openChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        openChooser.setDialogTitle("Select keyword list file");
        openChooser.setApproveButtonText("Load");
        openChooser.setMultiSelectionEnabled(false);
        
        if (openChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            {
            if (openChooser.getSelectedFile() != null)
                {
                String selectedFile = openChooser.getSelectedFile().getPath();
                // readFile() clears the table and sets its path even when it fails, so after an
                // error the table holds only the lines that parsed.
                if (!kwTable.readFile(selectedFile))
                    {
                    userMessage("Errors reading: " + selectedFile);
                    }
                }
            }
        }

    /**
     *	Displays a small popup window with the message.
     *
     * @param   msg							the message to display
     */
    public void userMessage(String msg)
        {
        JOptionPane.showMessageDialog(this, msg);
        }

    }
