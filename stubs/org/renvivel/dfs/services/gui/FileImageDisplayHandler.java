// Stand-in for the outside org.renvivel.dfs library (not available): shows file images for FileImageDisplayService.
package org.renvivel.dfs.services.gui;

import org.renvivel.dfs.services.ServiceException;

public interface FileImageDisplayHandler {
    boolean displayFileImages(String[] fileIds, boolean showImage) throws ServiceException;
}
