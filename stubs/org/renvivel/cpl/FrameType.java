// Stand-in for the outside pipeline-recipe host: plain data only; no recipe plug-in is loaded or run.
package org.renvivel.cpl;

/** The data type of a frame. */
public enum FrameType { IMAGE }
