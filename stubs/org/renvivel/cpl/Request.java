// Stand-in for the outside pipeline-recipe host: plain data only; no recipe plug-in is loaded or run.
package org.renvivel.cpl;

/** A request to run a recipe on a list of input frames. */
public class Request {
    private final Recipe recipe;
    private final FrameList inputFrames = new FrameList();

    public Request(Recipe recipe) { this.recipe = recipe; }

    /** The live list of input frames. */
    public FrameList getInputFrames() { return inputFrames; }
}
