// Stand-in for the outside org.renvivel.dfs library (not available): told of files dropped on a component.
package org.renvivel.dfs.datatransfer;

import java.util.EventListener;

public interface FileListImportListener extends EventListener {
    void importFileListEvent(FileListEvent event);
}
