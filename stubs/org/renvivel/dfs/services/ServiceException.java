// Stand-in for the outside org.renvivel.dfs library (not available): failure of a service call.
package org.renvivel.dfs.services;

public class ServiceException extends Exception {
    public ServiceException(String message) { super(message); }
}
