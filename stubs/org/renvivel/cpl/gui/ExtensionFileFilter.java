// Stand-in for the outside pipeline-recipe host: plain data only; no recipe plug-in is loaded or run.
package org.renvivel.cpl.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** Accepts directories and files whose name ends with the extension. */
public class ExtensionFileFilter extends FileFilter {
    private final String ext, description;

    public ExtensionFileFilter(String ext, String description) {
        this.ext = ext;
        this.description = description;
    }

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().endsWith(ext);
    }

    public String getDescription() {
        return description + " (*" + ext + ")";
    }
}
