package org.renvivel.gasgano.properties;

/**
 * This class is a general properties database, and
 * serves at the property source for all Gasgano widgets that need
 * to retrieve/save properties data.
 *
 *
 */
public class PropertyDB {
  private static PropertyDB instance;
  private PropertySource source;
  private int debugLevel = 0;

  public static final int debugDataModelChange = 1;
  public static final int debugDataModelEvent = 2;
  public static final int debugExternalCommands = 3;
  public static final int debugBaseName = 4;
  public static final int debugTiming = 5;
  public static final int debugEvent = 6;
  public static final int debugExpressionAndRules = 7;
  public static final int debugDatabase = 8;
  public static final int debugAll = 9;

  /**
   * Private Constucturor
   */
  private PropertyDB() {
  }
 
  /**
   * Get a Singleton instance of this class.
   */
  static public PropertyDB getInstance() {
    // Created on first use; every caller shares this one instance.
    if (instance == null) {
      instance = new PropertyDB();
    }
    return instance;
  }


  /**
   * Set the source of Properties 
   * @param  s   The PropertySource object where all properties
   *             calls will be forwared
   *
   */
  public void setPropertySource(PropertySource s) {
    source = s;
  }

  /**
   * Get a property from shortcut-name
   *
   */
  public String getProperty(String name) {
    // Returns null while no source has been set.
    String rc = null;
    if (source != null) {
	rc = source.getProperty(name);
    }
    return rc;
  }

  /**
   * Set a property for a given shortcut-name
   *
   */
  public void setProperty(String name, String val) {
    // Without a source the value is discarded.
    if (source != null) {
      source . setProperty(name, val);
    }
  }

  public boolean isDebug(int specDebug) {
    boolean rc = false;
    // Levels are exact matches, not thresholds: level 3 enables only external-command output, and
    // only debugAll (9) enables every category.
    if ((getDebugLevel() == specDebug) 
	|| (getDebugLevel() == debugAll)) {
      rc = true;
    }
    return rc;
  }
  public int getDebugLevel() {
    return debugLevel;
  }
  public void setDebugLevel(int l) {
    debugLevel = l;
  }
}
