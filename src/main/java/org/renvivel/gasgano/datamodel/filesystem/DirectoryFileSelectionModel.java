package org.renvivel.gasgano.datamodel.filesystem;

import java.io.File;
import java.util.Vector;

/**
 * An extension of FileSelectionModel. This selection
 * contains a list of files which are constructed from directories.  
 * For each directory, all of the files contained within that 
 * directory are added to the selection.
 *
 * When the files are requested, they are generated each time from
 * the array of directories that define them.
 *
 * @see FileSelectionModel
 */

public class DirectoryFileSelectionModel extends FileSelectionModel{
  
  /**
   * When we ask for the files that make this selection up, they are to be
   * generated from this array of directories.
   */
  private String[] dirs;
  
  
  
  /**
   * Creates a selection with no directories.
   */
  public DirectoryFileSelectionModel(){
    // With no directories, getFileList returns an empty Vector.
    this.dirs = new String[0];
  }

  
  
  /**
   * Construct the selection with the specified dir list.
   * 
   * @param dirs The dirList that this selection is to be derived from.
   */
  public DirectoryFileSelectionModel(String[] dirs){
    // The array is stored as passed, so later changes by the caller show up in getFileList and
    // getDirs. Null entries, or a null array, are skipped.
    this.dirs = dirs;
  }
  

  public DirectoryFileSelectionModel(String dir){
    this.dirs = new String[1];
    this.dirs[0] = dir;
  }

  
  public String[] getDirs() {
    return this.dirs;
  }
  

  /**
   * Get the files contained within the directories list stored by
   * this object.  If any of the directories contain sub directories
   * these won't be explored, all entries contained within are added to
   * the selection.
   *
   * @return All of the files contained within the directories.
   */
  public Vector getFileList(){
    return getComponentFiles();
  }
  
  

  /**
   * Return the paths of all entries within each directory.  An entry of
   * the list which is not a directory is added itself.
   *
   * @return A Vector of path Strings.
   */
  private Vector getComponentFiles(){
    // The list is rebuilt on every call, so it reflects the directory contents at that moment.
    Vector returnVector = new Vector();
    if(dirs != null){
      for (int idir = 0; idir < dirs.length; idir++) {

	String[] content = null;
	
	/*
	 * Skip null entries.
	 */
	if(dirs[idir] != null){
	  File dir = new File(dirs[idir]);
	  
	  /*
	   * if it's a dir, look up contents
	   */
	  if(dir.isDirectory()){ 
	    
	    /*
	     * We look up all of the files in this directory.  There might not be any,
	     * or we may not be allowed to read them, in which case there will
	     * be the security exception.
	     */
	    
	    try{
	      // File.list returns null on an I/O error. A SecurityException leaves content null, so
	      // both cases print "No files found".
	      content = dir.list();
	    } catch(SecurityException esec){
	      System.out.println(esec.toString());
	    }
	    
	    if(content != null){
	      // For dir "/data" containing "a.fits" this adds "/data/a.fits". Subdirectory names are
	      // added as entries but not descended into.
	      for(int i = 0; i < content.length; i++)
		returnVector.addElement(dir.getPath() + File.separator + content[i]);
	    } else {
	      System.out.println("No files found under: " + dirs[idir]);
	    }
	  } else {
	    // A path that is not a directory, including one that does not exist, is added as given.
	    returnVector.addElement(dirs[idir]);
	  }
	}
      }
    }
    return returnVector;
  }
  
}
