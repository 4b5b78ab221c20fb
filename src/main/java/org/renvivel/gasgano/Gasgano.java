package org.renvivel.gasgano;

import java.io.File;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.renvivel.dfs.services.data.AssociationService;
import org.renvivel.gasgano.datamodel.BasicFileDescription;
import org.renvivel.gasgano.datamodel.BasicObservationDescription;
import org.renvivel.gasgano.datamodel.BasicProgramDescription;
import org.renvivel.gasgano.datamodel.ObsStatusDescription;
import org.renvivel.gasgano.datamodel.ResultsModel;
import org.renvivel.gasgano.datamodel.database.DBDataModel;
import org.renvivel.gasgano.datamodel.filesystem.DFSDataModel;
import org.renvivel.gasgano.datamodel.filesystem.FitsFile;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.gui.GUIUtils;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.RuleTable;
import org.renvivel.gasgano.properties.GasProp;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.DirUtils;

/**
* This is the main class. It starts the data manager and creates the GUI.
*/
public class Gasgano {
  // This class has the 'main' routine.

  public static final String VERSION = "GASGANO Version: 2.1.2 ";

  // This object will do all the work.
  private DFSDataModel dataModel = null;
  private DBDataModel dbDataModel=null;
  private ResultsModel resultsModel=null;

  private GasganoDisplay gDisplay = null;

  private String userName = null;
  private String osName = null;
  private String userHome = null;
  private boolean safeEnvironment=false;

  public void printUsageAndExit() {
    System.out.println("GASGANO Version: 2.1.2 ");
    System.exit(0);
  }

  /**
   * Completes the setup and parsing of the properties (the properties should
   * have been loaded from the preferences file before this routine is called).
   */
  private void analyzeProperties() {

    // ---- Set debug level to specified value (or reset to default if needed)
    int vlevel;

    // Any failure, such as a missing or non-numeric VERBOSE_LEVEL, falls back to debug level 0.
    try {
      vlevel =
        Integer.parseInt(PropertyDB.getInstance().getProperty("VERBOSE_LEVEL"));
    } catch (Exception e) {
      vlevel = 0; // default value if none or not numeric specified.
    }

    PropertyDB.getInstance().setDebugLevel(vlevel);

    // ---- Set shortname or fullpath
    if (
      PropertyDB.getInstance().getProperty("SHORT_FILENAME").toString().equals(
        "true")) {

      OBComponent.setShortName(true);
    } else {

      OBComponent.setShortName(false);
    }

    // ---- Set RA/DEC conversion
    if (PropertyDB.getInstance().getProperty("RADEC_CONVERSION").equals(
          "true")) {

      FitsFile.setRadecConversion(true);
    } else {

      FitsFile.setRadecConversion(false);
    }

    // This runs after gDisplay exists because it reads the password source from it. dbDataModel is
    // non-null only in a safe environment.
    if(safeEnvironment){
      // Has observation status to be retrieved from DB?
      if (PropertyDB.getInstance()
                      .getProperty("OB_STATUS_FROM_DB_REQUIRED")
                                               .equals("true")) {
        ObsStatusDescription obsDesc=new ObsStatusDescription();

        obsDesc.setPasswordSource(gDisplay.getPasswordSource());

        dataModel.setDefaultObservationDescription(obsDesc);
      }

      if (PropertyDB.getInstance()
                      .getProperty("DBOBS_REQUIRED")
                                               .equals("true")) {
          dbDataModel.setPasswordSource(gDisplay.getPasswordSource());
      }
    }else{
      // An unsafe environment always uses the basic observation description, whatever the
      // properties say.
      dataModel.setDefaultObservationDescription(new BasicObservationDescription());
    }
  }

  public Gasgano(String[] argv) {
    String propertiesFile;
    RuleTable ruleTable = null;
    GasProp propertyHeader = null;
    StringBuffer titleString = new StringBuffer(VERSION);
    String fatalError = null;
    Vector dbDisplayColumns;

    // For error output.
    JFrame phantomFrame = new JFrame();

    userName = System.getProperties().getProperty("user.name");
    userHome = System.getProperties().getProperty("user.home");
    osName = System.getProperties().getProperty("os.name");

    // The default preferences file is ".gasganorc" directly under the user's home directory.
    propertiesFile = userHome.concat((new StringBuffer()).append(
          File.separator).append(".gasganorc").toString());

    if (userName != null) {
      titleString.append((new StringBuffer()).append(" ").append(userName).
          toString());
    }

    if (osName != null) {
      titleString.append((new StringBuffer()).append(" / ").append(osName).
          toString());
    }

    // Start from an unsafe environment; loading the properties decides
    // whether it is safe.
    GasProp.setEnvironmentUnsafe();

    // Check special arguments
    for (int ci = 0; ci < argv.length; ci++) {
      // "-v" prints the version and exits before any properties are loaded. Any other argument
      // replaces the properties file, so the last one wins.
      if (argv[ci].equals("-v")) {
        printUsageAndExit();
      } else {
        propertiesFile = argv[ci];
      }
    }

    propertyHeader = new GasProp();

    // On a failed load, the current values are written back so the next start finds a file. A
    // failed save is only reported, and startup continues.
    if (!propertyHeader.loadProperties(propertiesFile)) {
      GUIUtils.userMessage(phantomFrame, (new StringBuffer()).append(
            "Failed to load properties file: ").append(propertiesFile)
                                                    .append("\nCreating ")
                                                    .append(propertiesFile)
                                                    .append(
          " with default values.").toString());

      if (!propertyHeader.saveProperties()) {
        GUIUtils.userMessage(phantomFrame,
          (new StringBuffer()).append("Failed to save preferences file: ").append(propertyHeader.getSourceFile()).append(".").toString());
      }

    }

    GasProp.setProperties(propertyHeader);

    // This is read only after loading, because loading decides whether the environment is safe.
    safeEnvironment=GasProp.isEnvironmentSafe();

    // Create the main data model. The default observation and file descriptors
    // needs to be created later (after we have the full list of columns from
    // the rule table, and we have access the database etc.), so we do not do it
    // here.
    this.dataModel = DFSDataModel.getDataModel();
    // Register the data model to the DFS association service singleton
    AssociationService.getInstance().addAssociationHandler(
      this.dataModel);

    // dbDataModel stays null otherwise, so every later use of it is guarded by safeEnvironment.
    if(safeEnvironment){
      // If a safe environment has been detected, we initialize the DB filesystem
      dbDataModel=new DBDataModel();
    }

    // Create the results model
    resultsModel = new ResultsModel();

    String ruleFileName = null;

    // Create the classification rule table.
    ruleFileName = PropertyDB.getInstance().getProperty("CLASSRULE_FILE");

    // Read the classification rule table if one is specified.
    if ((ruleFileName != null) && (ruleFileName.length() > 0)) {

      // Convert the path to be relative to the user's home,
      // if needed.
      String absRuleFileName = DirUtils.convertAbsoluteDir(ruleFileName);

      // Check if the rule file exists.
      File rft = new File(absRuleFileName);

      // A missing path or a directory only triggers a warning here. A null table is handled by the
      // fallback below.
      if (!rft.exists() || (rft.isDirectory())) {
        GUIUtils.userMessage(phantomFrame,
          (new StringBuffer()).append("Warning: Can not read rule table: ")
                                                .append(ruleFileName).append(
            ".\nStarting with an empty rules table.").toString());
      }

      ruleTable = RuleTable.readFile(DirUtils.convertAbsoluteDir(ruleFileName));
    }

    // The Metal look and feel is forced only on HP-UX. Any failure is printed and startup
    // continues.
    if (System.getProperty("os.name").equals("HP-UX")) {
      try {
        UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
      } catch (UnsupportedLookAndFeelException e1) {
        System.out.println((new StringBuffer()).append("Exception: ").append(e1)
                                               .toString());
      } catch (ClassNotFoundException e2) {
        System.out.println((new StringBuffer()).append("Exception: ").append(e2)
                                               .toString());
      } catch (InstantiationException e3) {
        System.out.println((new StringBuffer()).append("Exception: ").append(e3)
                                               .toString());
      } catch (IllegalAccessException e4) {
        System.out.println((new StringBuffer()).append("Exception: ").append(e4)
                                               .toString());
      }
    }

    // The message tells apart an unset path, an empty path and an unreadable path. An empty table
    // is created in every case.
    if (ruleTable == null) {
      if (ruleFileName == null) {
        fatalError = "gasgano: No rules table specified";
      } else if (ruleFileName.length() == 0) {
        fatalError = "Error: Failed to read/locate rules table: empty path";
      } else {
        fatalError =
          (new StringBuffer()).append("Error: Failed to read/locate rules table: ").append(ruleFileName).toString();
      }

      GUIUtils.userMessage(phantomFrame,
        (new StringBuffer()).append(fatalError).append(
          ".\nStarting with an empty rules table.").toString());
      ruleTable = new RuleTable(DirUtils.convertAbsoluteDir(ruleFileName));
    }

    this.dataModel.setRuleTable(ruleTable);
    this.dataModel.setDefaultProgramDescription(new BasicProgramDescription());

    // One Keyword per configured file-system column, in property order, with no value.
    dbDisplayColumns = GasProp.getProperties().fsDisplayColumns;

    Keyword[] keywords = new Keyword[dbDisplayColumns.size()];

    for (int i = 0; i < keywords.length; i++) {
      keywords[i] = new Keyword((String) dbDisplayColumns.elementAt(i), null);
    }

    this.dataModel.setDefaultFileDescription(new BasicFileDescription(
        keywords));

    // Database columns get a default description only when dbDataModel was created.
    if(safeEnvironment){
      dbDisplayColumns = GasProp.getProperties().dbDisplayColumns;

      keywords = new Keyword[dbDisplayColumns.size()];

      for (int i = 0; i < keywords.length; i++) {
        keywords[i] = new Keyword((String) dbDisplayColumns.elementAt(i), null);
      }

      this.dbDataModel.setDefaultFileDescription(new BasicFileDescription(
         keywords));
    }

    // This must come after the rule table and default descriptions are set, so the model uses
    // them.
    this.dataModel.update();

    // Create the main window.
    this.gDisplay = new GasganoDisplay(titleString.toString(), dataModel, dbDataModel,
        resultsModel);

    // Registered so that later property changes reach the display. The analyzeProperties call that
    // follows needs gDisplay to be set.
    GasProp.addChangeListener(this.gDisplay);

    // Parse properties and set information needed by the database interface.
    this.analyzeProperties();

    // Initializes tree control panels and others: to be ran only once
    // after all views are initialized.
    gDisplay.initializeFileSelections();

  }

  // ==========================================================================
  // == Main
  // ==========================================================================
  public static void main(String[] argv) {
    // All setup happens in the constructor.
    new Gasgano(argv);
  }
}
