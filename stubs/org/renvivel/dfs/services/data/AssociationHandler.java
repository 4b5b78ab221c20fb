// Stand-in for the outside org.renvivel.dfs library (not available): what AssociationService hands its calls to.
package org.renvivel.dfs.services.data;

import java.io.File;
import org.renvivel.dfs.services.ServiceException;

public interface AssociationHandler {
    void processNodes(AssociationNode[] nodes) throws ServiceException;

    void addFiles(File[] files) throws ServiceException;

    void removeFiles(File[] files) throws ServiceException;
}
