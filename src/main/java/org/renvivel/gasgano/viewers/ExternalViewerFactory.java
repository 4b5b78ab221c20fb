/*
 * Creates ExternalViewer objects by reflection from class names stored in the ExternalViewers
 * resource bundle, keyed by viewer type. getInstance builds one shared factory lazily, and
 * setInstance can replace it. getViewerTypes lists the bundle keys, which are the names
 * getExternalViewer accepts; each getExternalViewer call builds a new viewer.
 */
package org.renvivel.gasgano.viewers;

import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This factory returns external viewers
 * 
 */
public class ExternalViewerFactory {
    private static ExternalViewerFactory instance;
    
//  *** list of external viewer classes
    private ResourceBundle viewers =
            ResourceBundle.getBundle("org.renvivel.gasgano.viewers.ExternalViewers");
    
    public static synchronized ExternalViewerFactory getInstance() {
        if ( instance == null ) {
            instance = new ExternalViewerFactory();
        }
        return instance;
    }
    
    /**
     * Not synchronized; passing null makes the next getInstance build a fresh factory.
     */
    public static void setInstance(ExternalViewerFactory newInstance){
        instance = newInstance;
    }
    
    private ExternalViewerFactory() {
    }

    /**
     * Define an external viewer
     */
    public ExternalViewer getExternalViewer(String viewerType)
            throws ExternalViewerException {
        // ResourceBundle.getString throws the unchecked MissingResourceException for an unknown
        // type, so that case is not turned into ExternalViewerException.
        String viewerClass = viewers.getString(viewerType);
        
        ExternalViewer viewer=null;
        
        try {
            // The class needs an accessible no-argument constructor, and the result is cast to
            // ExternalViewer.
            viewer=(ExternalViewer)Class.forName(viewerClass).newInstance();
        } catch (ClassNotFoundException cnfe) {
            throw new ExternalViewerException(
                    "Unknown external viewer: " +
                    viewerClass);
        } catch (InstantiationException ie) {
            throw new ExternalViewerException(
                    "Error instantiating external viewer: " +
                    viewerClass + " (InstantiationException)");
        } catch (IllegalAccessException iae) {
            throw new ExternalViewerException(
                    "Error instantiating storage translator: " +
                    viewerClass + " (IllegalAccessException)");
        }
        
        return viewer;
        
        
    }

    /**
     * Return the names of the viewers which could be defined
     */

    public Vector getViewerTypes() {
        Vector rc = new Vector();
        // getKeys also returns keys inherited from parent bundles.
        Enumeration e = viewers.getKeys();
        while (e.hasMoreElements()) {
            rc.addElement((String) e.nextElement());
        }
        return rc;
    }
}
