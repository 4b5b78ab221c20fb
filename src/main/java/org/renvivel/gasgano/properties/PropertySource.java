package org.renvivel.gasgano.properties;

/**
 * Centralized Properties Database provider. All gasgano
 * widgets will forward their calls to get properties to an
 * object that implements this interface.
 *
 *
 */

public interface PropertySource {

  public String getProperty(String name);

  /**
   * PropertyDB.setProperty ignores the returned object.
   */
  public java.lang.Object setProperty(String name, String value);

}
