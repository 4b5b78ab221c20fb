// Stand-in for the outside pipeline-recipe host: plain data only; no recipe plug-in is loaded or run.
package org.renvivel.cpl;

/** The processing level of a frame. */
public enum FrameLevel { INTERMEDIATE }
