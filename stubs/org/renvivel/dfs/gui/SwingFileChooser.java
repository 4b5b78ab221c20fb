// Stand-in for the outside org.renvivel.dfs library (not available): a JFileChooser opening in a given
// directory.
package org.renvivel.dfs.gui;

import java.io.File;
import javax.swing.JFileChooser;

public class SwingFileChooser extends JFileChooser {
    public SwingFileChooser() { }

    /** @param dir the directory to start in, absolute or relative; null for the home directory */
    public SwingFileChooser(String dir) { super(dir == null ? null : new File(dir).getAbsoluteFile()); }
}
