/*
 * Plain holder of three public identifier strings, with no behaviour or validation.
 */
package org.renvivel.gasgano.datamodel;

public class FrameInfo {
  public String telescopeId;
  public String programId;
  public String obsId;
}
