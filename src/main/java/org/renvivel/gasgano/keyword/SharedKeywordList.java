package org.renvivel.gasgano.keyword;

import java.util.HashMap;
import java.util.Map;

import org.renvivel.dfs.util.SharedList;

/**
 * Class to store global keyword lists used by Gasgano.
 * <P>Keyword lists are kept in a registry under a name; a sorted default
 * keyword list is registered at class load time.</p>
 *
 */

public class SharedKeywordList
  extends SharedList {


    /*
	Map that stores the keyword lists available in Gasgano. 
     */
    private static Map keywordListRegistry = new HashMap();


    /*
	 Key for the default keyword list.
    */
    public final static String DefaultKeywordList = "DefaultKeywordList";

    /*
	Builds the default keyword list.
     */
    static {
	SharedKeywordList l = new SharedKeywordList(40);
	l.setSortList(true);
	putListToRegistry(l, DefaultKeywordList);
    }

    /*
     Get a keyword list from the map of available keyword lists.
     @param listID the key to access the keyword list.
    */
    public static SharedKeywordList getListFromRegistry(String listID) {
	return (SharedKeywordList) keywordListRegistry.get(listID);
    }


    /*
	Add a new keyword list to the map.
     */
    public static void putListToRegistry(SharedKeywordList keywordList, String ID) {
	keywordListRegistry.put(ID, keywordList);
    }

    /*
     Create a keyword list with the given initial capacity.
     */
      public SharedKeywordList(int initialCapacity) {
	  super(initialCapacity);
      }

    
      
  public SharedKeywordList() {
    super();
  }

    // Adds the object only if its string form is a valid keyword name.

    public void add(Object  o) {
	String name = o== null ? "" : o.toString();
	if (Keyword.validName(name)) {
	    super.add(o);
	}
    }

   
}
