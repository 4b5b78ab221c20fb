// Stand-in for the outside pipeline-recipe host: plain data only; no recipe plug-in is loaded or run.
package org.renvivel.cpl;

import java.io.File;

/** An input frame: a file with its group, level, type and tag. */
public class Frame {
    private final File file;
    private FrameGroup group;
    private FrameLevel level;
    private FrameType type;
    private String tag;

    public Frame(File file) { this.file = file; }

    public File getFile() { return file; }

    public FrameGroup getGroup() { return group; }

    public void setGroup(FrameGroup group) { this.group = group; }

    public void setLevel(FrameLevel level) { this.level = level; }

    public void setType(FrameType type) { this.type = type; }

    public String getTag() { return tag; }

    public void setTag(String tag) { this.tag = tag; }
}
