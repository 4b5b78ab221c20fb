package org.renvivel.gasgano.datamodel.filesystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *  Models the set of files which are generated as output (or temporary)
 *   files by a service. A set of methods is here to allow
 *   the supply of said files to the ServiceListener.
 */
public class ServiceFileSet extends FileSelectionModel {

    /** The list of files. */
    List files = new ArrayList();


    /**
     * Returns the paths of the listed files. Prune the list of files that
     * don't exist anymore.
     *
     * @return the list of file paths
     */
    public Vector getFileList() {
        // Files missing from disk are dropped from the set for good, not just from this result.
        // The order of the rest is kept.
        Vector rc = new Vector();
        List remainingFiles = new ArrayList();

        for(Iterator i=files.iterator(); i.hasNext(); ) {

            File f = (File)i.next();
            if (f.exists()) {
                rc.add(f.getPath());
                remainingFiles.add(f);
            }

        }
        files = remainingFiles;
        return rc;
    }

    /**
     * Add a file to this file set. An earlier occurrence of the
     * same file is removed first, so the file is listed only once.
     */
    public void addFile(File file) {
        // Removing first keeps one entry per file and moves a re-added file to the end. Equality
        // is File.equals, which compares paths.
        removeFile(file);
        files.add(file);
    }

    /**
     * Remove a file from the list of files exposed by the
     * service fs.
     */
    public void removeFile(File file) {
        // This removes the first equal entry. It does nothing if the file is absent.
        files.remove(file);
    }
}  // ServiceFileSet
