// Stand-in for the outside org.renvivel.dfs library (not available): files dropped on a component.
package org.renvivel.dfs.datatransfer;

import java.util.List;

public class FileListEvent {
    private final List fileList;

    public FileListEvent(List fileList) { this.fileList = fileList; }

    /** The dropped java.io.File objects. */
    public List getFileList() { return fileList; }
}
