package org.renvivel.gasgano.datamodel.database;

import org.renvivel.gasgano.tools.SortedHashtable;

/**
 * DBContainer is the class maintaining information about a set of files.
 */
public class DBContainer extends SortedHashtable {

    /** father level in the hierarchical organisation */
    private DBContainer father      = null;
    /** number of files set explicitly as the virtual size */
    private int         filesCount  = 0;
    /** description of the container */
    private String      desc        = null;
    /** container type: prog, teles. obs.*/
    private char containerType  = 'a';
    
    /** default constructor */
    public DBContainer() {
       
    }
    
    /** 
     * Constructor of a container.
     * @param cType type of container (prog, teles, obs)
     * @param aId container id (name)
     */
    public DBContainer( char cType, String aId) {
        super(aId);
        // The description starts out as aId. A later setDescription changes only what toString
        // returns.
        setDescription(aId);
        containerType = cType;
    }

    /**
     * Set the parent node.
     * @param aFather parent node
     */
    public void setFather(DBContainer aFather) {
        father = aFather;
    }
    
    /**
     * Get the parent node.
     * @return node father
     */
    public DBContainer getFather( ) {
        return father;
    }
    
    /**
     * definitely find out if we are on a program node.
     * @return nodetype component
     */
    public boolean isProgram() {
        // Only 'p', 't' and 'o' are recognised. The default 'a' matches none of them, so all three
        // checks are false.
        if (containerType == 'p')
            return true;
        return false;
    }

    /**
     * definitely find out if we are on a telescope node.
     * @return nodetype component
     */
    public boolean isTelescope() {
        if (containerType == 't')
            return true;
        return false;
    }
    
    /**
     * definitely find out if we are on an observation node.
     * @return nodetype component
     */
    public boolean isObservation() {
        if (containerType == 'o')
            return true;
        return false;
    }
    
    /**
     * set the description of the container.
     * @param aDescription description string (generally just the name).
     */
    public void setDescription( String aDescription) {
        desc = aDescription;
    }

    /**
     * returns description of container.
     * @return descriptive string
     */
    public String toString() {
        return desc;
    } 
    
    /**
     * returns the id the container was created with.
     * @return container id
     */
    public String getId() {
        // Calls the inherited toString, because this class's toString returns the description
        // instead.
        return super.toString();
    } 
    
    
    /**
     * set the real size (independantly to what is found in the file system)
     * @param i size
     */
    public void setVirtualSize( int i) {
        filesCount = i;
    }
    
     /**
     * get the real size , independantly to what is found in the file system
     * @return size
     */
    public int virtualSize() {
        // Returns the larger of the explicit count and the real entry count, so the virtual size
        // can raise but never lower the reported size. With a count of 10 and 5 entries it returns
        // 10; with a count of 3 and 5 entries it returns 5. The default count of 0 always yields
        // the real size.
        if (filesCount < super.size())
            return super.size();
        return filesCount;
    }
    
}
