// Stand-in for the outside org.renvivel.dfs library (not available): hands association calls on to every
// registered AssociationHandler.
package org.renvivel.dfs.services.data;

import java.io.File;
import java.util.Vector;
import org.renvivel.dfs.services.ServiceException;

public class AssociationService {
    private static final AssociationService instance = new AssociationService();
    private final Vector handlers = new Vector();

    private AssociationService() { }

    public static AssociationService getInstance() { return instance; }

    public void addAssociationHandler(AssociationHandler h) {
        if (!handlers.contains(h)) handlers.add(h);
    }

    public void processNodes(AssociationNode[] nodes) throws ServiceException {
        for (int i = 0; i < handlers.size(); i++) ((AssociationHandler) handlers.get(i)).processNodes(nodes);
    }

    public void addFiles(File[] files) throws ServiceException {
        for (int i = 0; i < handlers.size(); i++) ((AssociationHandler) handlers.get(i)).addFiles(files);
    }

    public void removeFiles(File[] files) throws ServiceException {
        for (int i = 0; i < handlers.size(); i++) ((AssociationHandler) handlers.get(i)).removeFiles(files);
    }
}
