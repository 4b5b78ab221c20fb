// Stand-in for the outside org.renvivel.dfs library (not available): hands image display requests to the
// registered FileImageDisplayHandler.
package org.renvivel.dfs.services.gui;

import java.awt.Component;
import javax.swing.JOptionPane;
import org.renvivel.dfs.services.ServiceException;

public class FileImageDisplayService {
    private static final FileImageDisplayService instance = new FileImageDisplayService();
    private FileImageDisplayHandler handler;

    private FileImageDisplayService() { }

    public static FileImageDisplayService getInstance() { return instance; }

    public void setFileImageDisplayHandler(FileImageDisplayHandler h) { handler = h; }

    /** Does nothing without a handler; a failure is shown in a dialog over parent. */
    public void displayFile(Component parent, String[] fileIds, boolean showImage) {
        if (handler == null) return;
        try {
            handler.displayFileImages(fileIds, showImage);
        } catch (ServiceException e) {
            JOptionPane.showMessageDialog(parent, e.getMessage(), "Image display", JOptionPane.ERROR_MESSAGE);
        }
    }
}
