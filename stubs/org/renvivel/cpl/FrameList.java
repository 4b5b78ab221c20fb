// Stand-in for the outside pipeline-recipe host: plain data only; no recipe plug-in is loaded or run.
package org.renvivel.cpl;

import java.util.ArrayList;

/** A list of frames. */
public class FrameList extends ArrayList<Frame> {
}
