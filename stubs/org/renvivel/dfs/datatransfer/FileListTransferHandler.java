// Stand-in for the outside org.renvivel.dfs library (not available): drags lists of files out of a component
// and takes lists of files dropped on it.
package org.renvivel.dfs.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

public abstract class FileListTransferHandler extends TransferHandler {
    private final int actions;

    /** The files can be dragged out to be moved, copied, or both. */
    public FileListTransferHandler(boolean moveEnabled, boolean copyEnabled) {
        actions = (moveEnabled ? MOVE : NONE) | (copyEnabled ? COPY : NONE);
    }

    /** The java.io.File objects to drag out of c, or null for none. */
    protected abstract List exportFileList(JComponent c);

    /** Takes the java.io.File objects dropped on c. */
    protected abstract void importFileList(JComponent c, List fileList);

    public int getSourceActions(JComponent c) { return actions; }

    protected Transferable createTransferable(JComponent c) {
        final List files = exportFileList(c);
        return files == null ? null : new Transferable() {
            public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }

            public boolean isDataFlavorSupported(DataFlavor f) { return DataFlavor.javaFileListFlavor.equals(f); }

            public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
                if (!isDataFlavorSupported(f)) throw new UnsupportedFlavorException(f);
                return files;
            }
        };
    }

    public boolean canImport(JComponent c, DataFlavor[] flavors) {
        for (int i = 0; i < flavors.length; i++) {
            if (DataFlavor.javaFileListFlavor.equals(flavors[i])) return true;
        }
        return false;
    }

    public boolean importData(JComponent c, Transferable t) {
        if (!canImport(c, t.getTransferDataFlavors())) return false;
        try {
            importFileList(c, (List) t.getTransferData(DataFlavor.javaFileListFlavor));
            return true;
        } catch (UnsupportedFlavorException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }
}
