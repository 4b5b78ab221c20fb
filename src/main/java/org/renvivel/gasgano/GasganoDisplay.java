package org.renvivel.gasgano;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.renvivel.cpl.RecipeLibrary;
import org.renvivel.cpl.jni.LTDLException;
import org.renvivel.cpl.jni.LibraryLoader;
import org.renvivel.dfs.datatransfer.FileListEvent;
import org.renvivel.dfs.datatransfer.FileListImportListener;
import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.dfs.services.ServiceException;
import org.renvivel.dfs.services.gui.FileImageDisplayService;
import org.renvivel.gasgano.cpl.RecipePanelList;
import org.renvivel.gasgano.datamodel.BasicFileDescription;
import org.renvivel.gasgano.datamodel.ResultsModel;
import org.renvivel.gasgano.datamodel.database.DBDataModel;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.filesystem.DFSFile;
import org.renvivel.gasgano.datamodel.filesystem.DirectoryFileSelectionModel;
import org.renvivel.gasgano.datamodel.filesystem.FitsFile;
import org.renvivel.gasgano.datamodel.filesystem.FitsFileReport;
import org.renvivel.gasgano.datamodel.gui.KeywordContainerOBComponent;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.dfspipeline.DFSPipelineEnvironment;
import org.renvivel.gasgano.dfspipeline.InfrastructureWatch;
import org.renvivel.gasgano.gui.ClassificationBuilder;
import org.renvivel.gasgano.gui.DBDisplayPanel;
import org.renvivel.gasgano.gui.DBTreeTableModel;
import org.renvivel.gasgano.gui.DFSFileTreeTable;
import org.renvivel.gasgano.gui.DFSFileTreeTableModel;
import org.renvivel.gasgano.gui.DataModelBuilder;
import org.renvivel.gasgano.gui.DataPanel;
import org.renvivel.gasgano.gui.DisplayPanel;
import org.renvivel.gasgano.gui.FilterBuilder;
import org.renvivel.gasgano.gui.GUIUtils;
import org.renvivel.gasgano.gui.KeywordListEditorFrame;
import org.renvivel.gasgano.gui.KeywordListLoader;
import org.renvivel.gasgano.gui.PropertyEditorSubPanel;
import org.renvivel.gasgano.gui.RecipePropertyPanel;
import org.renvivel.gasgano.gui.ReportViewer;
import org.renvivel.gasgano.gui.ResultsTreeTableModel;
import org.renvivel.gasgano.keyword.ExpressionTable;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordSet;
import org.renvivel.gasgano.keyword.RuleTable;
import org.renvivel.gasgano.properties.GasProp;
import org.renvivel.gasgano.properties.GasPropListener;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.DirUtils;
import org.renvivel.gasgano.tools.Exec;
import org.renvivel.gasgano.tools.PasswordSource;

/**
 * The main window: the file tree with its control panel and the detail pane of the selected file,
 * the results tab and, when a database model is given, the database tab; the menus and the popup
 * menu that run the jobs on the selected files.
 */
public class GasganoDisplay extends JFrame implements GasPropListener {

  // Used by the actions, adapters and recipe selector of this package.
  DFSFileTreeTable fsTree;
  TreeControlPanel treeControlPanel;
  JPopupMenu selectedFilesPopupMenu = new JPopupMenu();
  RecipePanelList recipePanels = new RecipePanelList();
  LibraryLoader loader = new LibraryLoader();

  private DFSDataModel dataModel;
  private DBDataModel dbDataModel;
  private DFSFileTreeTableModel fsModel;
  private JSplitPane detailSplit;
  private ScriptDirBoard scriptBoard = null;
  private DirectoryFileSelectionModel dataFileSelection = null;
  private Timer updateTimer = null;
  private ClassificationBuilder classificationBuilder = null;

  public GasganoDisplay(String title, DFSDataModel dataModel, DBDataModel dbDataModel,
                        ResultsModel resultsModel) {
    super(title);
    this.dataModel = dataModel;
    this.dbDataModel = dbDataModel;

    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new ExitOnCloseAdapter(this));

    // The file tree, its control panel and the detail pane below it
    fsModel = new DFSFileTreeTableModel(dataModel);
    fsTree = new DFSFileTreeTable(fsModel);
    treeControlPanel = new TreeControlPanel(fsTree, fsModel, this);
    FileImageDisplayService.getInstance().setFileImageDisplayHandler(treeControlPanel);

    fsTree.addMouseListener(new PopupMouseAdapter(this));
    fsTree.getTree().addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        showSelectedDetail();
      }
    });
    fsTree.addFileListImportListener(new FileListImportListener() {
      public void importFileListEvent(FileListEvent e) {
        List files = e.getFileList();
        final File[] dropped = (File[]) files.toArray(new File[files.size()]);
        // Off the event thread, as the tree model wants its changes.
        new Thread(new Runnable() {
          public void run() {
            try {
              GasganoDisplay.this.dataModel.addFiles(dropped);
            } catch (ServiceException se) {
              System.out.println("Dropped files not added: " + se.getMessage());
            }
          }
        }).start();
      }
    });

    detailSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(fsTree), new JPanel());
    detailSplit.setResizeWeight(0.6);
    JPanel filePanel = new JPanel(new BorderLayout());
    filePanel.add(treeControlPanel, BorderLayout.NORTH);
    filePanel.add(detailSplit, BorderLayout.CENTER);

    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab("File System", filePanel);
    tabs.addTab("Results", new JScrollPane(
        new ResultsTreeTable(new ResultsTreeTableModel(resultsModel), this)));
    if (dbDataModel != null) {
      tabs.addTab("Database", new JScrollPane(
          new DBTreeTable(new DBTreeTableModel(dbDataModel), this)));
    }
    getContentPane().add(tabs, BorderLayout.CENTER);

    setJMenuBar(createMenuBar());

    // The frame geometry is kept in the properties, and saved with them.
    setBounds(GUIUtils.stringToRect(PropertyDB.getInstance().getProperty("FRAME_BOUNDS")));
    addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        componentMoved(e);
      }
      public void componentMoved(ComponentEvent e) {
        GasProp.getProperties().put("FRAME_BOUNDS", GUIUtils.rectToString(getBounds()));
      }
    });

    if (DFSPipelineEnvironment.getInstance().isPipelineEnvironment()) {
      InfrastructureWatch watch = new InfrastructureWatch();
      watch.addDFSPipelineStatusListener(treeControlPanel);
      watch.start();
    }
  }

  private JMenuBar createMenuBar() {
    JMenuBar bar = new JMenuBar();

    JMenu fileMenu = new JMenu("File");
    fileMenu.add(menuItem("Reload", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        reloadDataFiles();
      }
    }));
    fileMenu.add(menuItem("Preferences...", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        editPreferences();
      }
    }));
    fileMenu.add(menuItem("Exit", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.exit(0);
      }
    }));
    bar.add(fileMenu);

    // The same actions on the selected files serve the menu and the popup menu.
    Action[] fileActions = {
      new ExternalViewerAction(this, "Display with external viewer"),
      new ReportAction(this, "Frames report..."),
      new CopySelectedFilesAction(this, "Copy files to..."),
      new CopySelectedFilesAltAction(this, "Move files to..."),
      new TarFilesAction(this, "Tar files into..."),
      new SelectedFilesToCommandAction(this, "Send files to command...")
    };
    JMenu selectedMenu = new JMenu("Selected files");
    for (int i = 0; i < fileActions.length; i++) {
      selectedMenu.add(fileActions[i]);
      selectedFilesPopupMenu.add(fileActions[i]);
    }
    bar.add(selectedMenu);

    JMenu toolsMenu = new JMenu("Tools");
    toolsMenu.add(menuItem("Filter...", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chooseFilter();
      }
    }));
    toolsMenu.add(menuItem("Remove filter", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        GasganoDisplay.this.dataModel.setFileFilter(null);
        reloadDataFiles();
      }
    }));
    toolsMenu.add(menuItem("Classification rules...", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        editClassificationRules();
      }
    }));
    toolsMenu.add(menuItem("Keyword lists...", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        KeywordListEditorFrame editor = new KeywordListEditorFrame();
        editor.pack();
        editor.setVisible(true);
      }
    }));
    toolsMenu.add(menuItem("Script board", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        toggleScriptBoard();
      }
    }));
    bar.add(toolsMenu);

    JMenu recipeMenu = new JMenu("Recipes");
    recipeMenu.add(menuItem("Choose recipe...", new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chooseRecipe();
      }
    }));
    recipeMenu.add(recipePanelMenu("Add selected files to recipe panel", false));
    recipeMenu.add(recipePanelMenu("Queue selected files on recipe panel", true));
    bar.add(recipeMenu);

    return bar;
  }

  private static JMenuItem menuItem(String label, ActionListener l) {
    JMenuItem item = new JMenuItem(label);
    item.addActionListener(l);
    return item;
  }

  /** A menu listing the open recipe panels; choosing one sends the selected files to it. */
  private JMenu recipePanelMenu(String label, final boolean queue) {
    final JMenu menu = new JMenu(label);
    menu.addMenuListener(new MenuListener() {
      public void menuSelected(MenuEvent e) {
        menu.removeAll();
        for (Iterator i = recipePanels.getRecipePanelNames(); i.hasNext(); ) {
          final String name = (String) i.next();
          menu.add(menuItem(name, new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
              recipePanels.addInputFramesToRecipePanel(name,
                  new Vector(fsTree.getSelectedOBComponents()), queue);
            }
          }));
        }
      }
      public void menuDeselected(MenuEvent e) {
      }
      public void menuCanceled(MenuEvent e) {
      }
    });
    return menu;
  }

  /**
   * Reads the DATA_FILES directories and files into the data model with the progress dialog, sets
   * up the columns and the update timer, and shows the window.
   */
  public void initializeFileSelections() {
    dataFileSelection = new DirectoryFileSelectionModel(getDataFiles());
    dataModel.addFileSelectionModel(dataFileSelection);
    readDataFiles();

    fsTree.setColumnWidths();
    fsTree.registerColumnListener();
    setUpdateTimer();

    setVisible(true);
    // Once the window is laid out: room for the tree and for several header cards below it.
    detailSplit.setDividerLocation(0.45);
  }

  private static String[] getDataFiles() {
    Vector files = GasProp.stringScanner(PropertyDB.getInstance().getProperty("DATA_FILES"), ';');
    String[] rc = new String[files.size()];
    for (int i = 0; i < rc.length; i++) {
      rc[i] = DirUtils.convertAbsoluteDir((String) files.elementAt(i));
    }
    return rc;
  }

  /** Reads the file set into the data model, showing the progress dialog until it is done. */
  private void readDataFiles() {
    DataModelBuilder builder = new DataModelBuilder(dataModel, this, "Reading files", true);
    builder.initTask();
    builder.pack();
    builder.setLocationRelativeTo(this);
    builder.setVisible(true);
  }

  /**
   * Drops every file of the data files selection and reads the selection again, so that a new
   * filter or a new DATA_FILES list applies to every file. Both steps run on the builder's worker
   * thread: the tree model must not be changed on the event thread.
   */
  private void reloadDataFiles() {
    showBlankDetail(true);
    fsTree.getTree().clearSelection();
    dataModel.removeFileSelectionModel(dataFileSelection);
    readDataFiles();
    dataFileSelection = new DirectoryFileSelectionModel(getDataFiles());
    dataModel.addFileSelectionModel(dataFileSelection);
    readDataFiles();
    treeControlPanel.collapseTree();
  }

  /** UPDATE_TIMER gives the minutes between two updates of the data model; 0 for none. */
  private void setUpdateTimer() {
    int minutes = 0;
    try {
      minutes = Integer.parseInt(PropertyDB.getInstance().getProperty("UPDATE_TIMER"));
    } catch (Exception e) {
      minutes = 0;
    }
    if (updateTimer != null) {
      updateTimer.stop();
      updateTimer = null;
    }
    if (minutes > 0) {
      updateTimer = new Timer(minutes * 60000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (!dataModel.isUpdating()) {
            new Thread(new Runnable() {
              public void run() {
                dataModel.update();
              }
            }).start();
          }
        }
      });
      updateTimer.start();
    }
  }

  private void showSelectedDetail() {
    Vector selected = fsTree.getSelectedOBComponents();
    if (selected.size() == 1) {
      JComponent detail = ((OBComponent) selected.elementAt(0)).getDisplayComponent();
      if (detail != null) {
        setDetail(detail);
        return;
      }
    }
    showBlankDetail(false);
  }

  /** Puts a component into the detail pane, keeping the divider where the user left it. */
  private void setDetail(Component detail) {
    int location = detailSplit.getDividerLocation();
    detailSplit.setBottomComponent(detail);
    detailSplit.setDividerLocation(location);
  }

  /**
   * Replaces the detail pane by an empty panel.
   * @param repaint redraw the window at once
   */
  public void showBlankDetail(boolean repaint) {
    setDetail(new JPanel());
    if (repaint) {
      detailSplit.revalidate();
      detailSplit.repaint();
    }
  }

  /** The paths of the selected files joined by spaces, with a leading space; null if none. */
  private String selectedFileArguments(boolean supplyClassification) {
    Vector obcs = new Vector(fsTree.getSelectedOBComponents());
    StringBuffer rc = new StringBuffer();
    for (int i = 0; i < obcs.size(); i++) {
      OBComponent obc = (OBComponent) obcs.elementAt(i);
      rc.append(' ').append(obc.getSourceFile().getPathString());
      if (supplyClassification && obc instanceof KeywordContainerOBComponent) {
        rc.append(' ').append(((KeywordContainerOBComponent) obc).getClassification());
      }
    }
    if (rc.length() == 0) {
      GUIUtils.userMessage(this, "No files have been selected.");
      return null;
    }
    return rc.toString();
  }

  /** Asks for a directory or file; null on cancel. */
  private File chooseFile(String title, String approve, int mode) {
    JFileChooser chooser = new SwingFileChooser(fsTree.getSelectedDir());
    chooser.setFileSelectionMode(mode);
    chooser.setDialogTitle(title);
    if (chooser.showDialog(this, approve) != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    return chooser.getSelectedFile();
  }

  /**
   * Copies (cp) or moves (mv) the selected files into a chosen directory.
   */
  public void copySelectedFiles(boolean copy) {
    String files = selectedFileArguments(false);
    if (files == null) {
      return;
    }
    File dir = chooseFile(copy ? "Copy selected files to" : "Move selected files to",
        copy ? "Copy" : "Move", JFileChooser.DIRECTORIES_ONLY);
    if (dir != null) {
      GUIUtils.runCommandInGui(this, (copy ? "cp" : "mv") + files + " " + dir.getPath(), 0);
      readDataFiles();
    }
  }

  /** Writes the selected files into a chosen tar archive. */
  public void tarSelectedFiles() {
    String files = selectedFileArguments(false);
    if (files == null) {
      return;
    }
    File archive = chooseFile("Tar selected files into", "Tar", JFileChooser.FILES_ONLY);
    if (archive != null) {
      GUIUtils.runCommandInGui(this, "tar cvf " + archive.getPath() + files, 0);
    }
  }

  /**
   * Runs a command on the selected files.
   * @param command the command; null to ask the user for it
   * @param confirm show the command line and ask before running it
   * @param supplyClassification give each file's classification after its path
   * @param background run the command without the wait cursor
   */
  public void selectedFilesToCommand(String command, boolean confirm,
                                     boolean supplyClassification, boolean background) {
    String files = selectedFileArguments(supplyClassification);
    if (files == null) {
      return;
    }
    if (command == null) {
      command = JOptionPane.showInputDialog(this, "Command to run on the selected files:");
      if (command == null || command.trim().length() == 0) {
        return;
      }
    }
    String commandLine = command + files;
    if (confirm && JOptionPane.showConfirmDialog(this, Exec.cleverProcessCommand(commandLine),
        "Run command?", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
      return;
    }
    if (background) {
      Exec.runCommandInBackground(commandLine);
    } else {
      GUIUtils.runCommandInGui(this, commandLine, 0);
    }
  }

  /** Asks for a keyword list, then shows the report of the selected files. */
  public void generateReport() {
    Vector obcs = new Vector(fsTree.getSelectedOBComponents());
    Vector files = new Vector();
    for (int i = 0; i < obcs.size(); i++) {
      DFSFile file = ((OBComponent) obcs.elementAt(i)).getSourceFile();
      if (file instanceof KeywordSet) {
        files.addElement(file);
      }
    }
    if (files.isEmpty()) {
      GUIUtils.userMessage(this, "No FITS files have been selected.");
      return;
    }
    KeywordListLoader kwLoader = new KeywordListLoader();
    if (JOptionPane.showConfirmDialog(this, kwLoader, "Load keyword list",
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
      return;
    }
    Vector keywords = new Vector(kwLoader.getKeywordTable().getKeywordList());
    Vector labels = new Vector(kwLoader.getKeywordTable().getKeywordLabelList());
    if (keywords.isEmpty()) {
      GUIUtils.userMessage(this, "The keyword list is empty.");
      return;
    }
    ReportViewer viewer = new ReportViewer("Frames Report",
        new FitsFileReport(files, keywords, labels));
    viewer.setSize(1100, 500);
    viewer.setLocationRelativeTo(this);
    viewer.setVisible(true);
  }

  /** Shows or hides the board of the scripts under SCRIPTS_DIR. */
  public void toggleScriptBoard() {
    if (scriptBoard == null) {
      scriptBoard = new ScriptDirBoard(
          DirUtils.convertAbsoluteDir(PropertyDB.getInstance().getProperty("SCRIPTS_DIR")),
          this, fsTree);
      fsTree.getTree().addTreeSelectionListener(scriptBoard);
    } else if (scriptBoard.isVisible()) {
      scriptBoard.hideBoard();
      return;
    }
    scriptBoard.showBoard();
  }

  /** Lets the user choose a filter from FILTER_FILE; the files are read again through it. */
  private void chooseFilter() {
    String path = DirUtils.convertAbsoluteDir(PropertyDB.getInstance().getProperty("FILTER_FILE"));
    ExpressionTable table = ExpressionTable.readFile(path);
    if (table == null) {
      table = new ExpressionTable(path);
    }
    FilterBuilder builder = new FilterBuilder(this, "Filter Builder: " + path, true, table);
    builder.pack();
    builder.setLocationRelativeTo(this);
    builder.setVisible(true);
    if (builder.getSelectedFilter() != null) {
      dataModel.setFileFilter(builder.getSelectedFilter());
      reloadDataFiles();
    }
  }

  /** Opens the rule builder on the data model's rule table; files are reclassified after it. */
  private void editClassificationRules() {
    if (classificationBuilder == null) {
      RuleTable rules = dataModel.getRuleTable();
      classificationBuilder = new ClassificationBuilder(rules);
      classificationBuilder.addComponentListener(new ComponentAdapter() {
        public void componentHidden(ComponentEvent e) {
          dataModel.reclassify();
          fsTree.repaint();
          showSelectedDetail();
        }
      });
      classificationBuilder.setSize(780, 640);
      classificationBuilder.setLocationRelativeTo(this);
    }
    classificationBuilder.setVisible(true);
  }

  /** Opens the recipe selector over the libraries of RECIPE_SET. */
  private void chooseRecipe() {
    Vector libraries = new Vector();
    for (Iterator i = GasProp.getProperties().getRecipeLibraryNames(); i.hasNext(); ) {
      String name = (String) i.next();
      try {
        libraries.addElement(loader.getLibrary(name));
      } catch (LTDLException e) {
        GUIUtils.userMessage(this, "Can not load recipe library " + name + ": " + e.getMessage());
      }
    }
    if (libraries.isEmpty()) {
      GUIUtils.userMessage(this, "No recipe library has been specified.");
      return;
    }
    JFrame frame = new JFrame("Recipe selection");
    frame.getContentPane().add(new LibraryRecipeSelector(this, frame,
        (RecipeLibrary[]) libraries.toArray(new RecipeLibrary[libraries.size()])));
    frame.pack();
    frame.setLocationRelativeTo(this);
    frame.setVisible(true);
  }

  /**
   * The preferences dialog edits a copy of the properties; on OK the copy is applied as the tabs
   * ask and written to the properties file. It blocks the main window only, so the windows its
   * tabs open on their own, such as a recipe library's contents, can be answered.
   */
  private void editPreferences() {
    final GasProp copy = new GasProp(GasProp.getProperties());
    final Vector panels = new Vector();
    panels.addElement(new DataPanel(copy));
    panels.addElement(new DisplayPanel(copy));
    panels.addElement(new RecipePropertyPanel(copy));
    if (dbDataModel != null) {
      panels.addElement(new DBDisplayPanel(copy));
    }
    String[] titles = {"Data", "Display", "Recipes", "Database"};
    JTabbedPane tabs = new JTabbedPane();
    for (int i = 0; i < panels.size(); i++) {
      tabs.addTab(titles[i], (Component) panels.elementAt(i));
    }

    final JDialog dialog = new JDialog(this, "Preferences", Dialog.ModalityType.DOCUMENT_MODAL);
    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (applyPreferences(copy, panels)) {
          dialog.dispose();
        }
      }
    });
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dialog.dispose();
      }
    });
    JPanel buttons = new JPanel();
    buttons.add(ok);
    buttons.add(cancel);
    dialog.getContentPane().add(tabs, BorderLayout.CENTER);
    dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    dialog.pack();
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
  }

  /** Saves each tab into the copy; false, with the errors shown, when a tab refuses. */
  private boolean applyPreferences(GasProp copy, Vector panels) {
    StringBuffer errors = new StringBuffer();
    int restart = PropertyEditorSubPanel.NOACTION_ON_SAVE;
    for (int i = 0; i < panels.size(); i++) {
      PropertyEditorSubPanel panel = (PropertyEditorSubPanel) panels.elementAt(i);
      String error = panel.saveProperties();
      if (error != null) {
        errors.append(error).append('\n');
      }
      restart = Math.max(restart, panel.restartRequired());
    }
    if (errors.length() > 0) {
      GUIUtils.userError(this, errors.toString());
      return false;
    }
    // The tabs edit some vectors in place: they go into the stored strings before these are used.
    copy.dumpVectors();
    GasProp.setProperties(copy, restart >= PropertyEditorSubPanel.RELOAD_ON_SAVE);
    if (restart >= PropertyEditorSubPanel.RESTART_ON_SAVE) {
      GUIUtils.userMessage(this, "The changes take effect when Gasgano is restarted.");
    }
    if (!copy.saveProperties()) {
      GUIUtils.userError(this, "Failed to save preferences file: " + copy.getSourceFile());
    }
    return true;
  }

  /** Applies new properties: names, RA/DEC conversion, columns, data files and update timer. */
  public void newProperties(boolean dataModelChange) {
    PropertyDB props = PropertyDB.getInstance();
    OBComponent.setShortName(props.getProperty("SHORT_FILENAME").equals("true"));
    FitsFile.setRadecConversion(props.getProperty("RADEC_CONVERSION").equals("true"));

    // The files' column values come from the default file description: rebuilt for the columns.
    Vector columns = GasProp.getProperties().fsDisplayColumns;
    Keyword[] keywords = new Keyword[columns.size()];
    for (int i = 0; i < keywords.length; i++) {
      keywords[i] = new Keyword((String) columns.elementAt(i), null);
    }
    dataModel.setDefaultFileDescription(new BasicFileDescription(keywords));
    dataModel.resetDescription();

    fsModel.toggleColumn();
    fsTree.createDefaultColumnsFromModel();
    fsTree.setColumnWidths();
    fsTree.registerColumnListener();

    if (dataFileSelection != null) {
      if (dataModelChange || !java.util.Arrays.equals(getDataFiles(), dataFileSelection.getDirs())) {
        reloadDataFiles();
      } else {
        fsModel.updateTree();
      }
      setUpdateTimer();
    }
  }

  /**
   * The password prompt handed to the database parts: a modal dialog, "" when cancelled.
   */
  public PasswordSource getPasswordSource() {
    return new PasswordSource() {
      public String getPassword(String hostname, String label, String message) {
        return popupPasswordPrompt(hostname, label, message);
      }
      public String popupPasswordPrompt(String hostname, String label, String message) {
        JPasswordField field = new JPasswordField(20);
        Object[] content = {label + " (" + hostname + ")", field};
        if (JOptionPane.showConfirmDialog(GasganoDisplay.this, content, message,
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
          return "";
        }
        return new String(field.getPassword());
      }
    };
  }

  /**
   * Retrieves the given files from the archive with the MENU_RETRIEVE command into a chosen
   * directory.
   */
  public void retrieveFilesFromDb(Enumeration files) {
    String command = PropertyDB.getInstance().getProperty("MENU_RETRIEVE");
    if (command == null || command.trim().length() == 0) {
      GUIUtils.userMessage(this, "No retrieve command has been specified.");
      return;
    }
    StringBuffer fileList = new StringBuffer();
    while (files.hasMoreElements()) {
      fileList.append(' ').append(files.nextElement());
    }
    if (fileList.length() == 0) {
      GUIUtils.userMessage(this, "No files have been selected.");
      return;
    }
    File dir = chooseFile("Retrieve files into", "Retrieve", JFileChooser.DIRECTORIES_ONLY);
    if (dir != null) {
      GUIUtils.runCommandInGui(this, command + dir.getPath() + fileList, 0);
    }
  }
}
