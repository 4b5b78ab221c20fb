package org.renvivel.gasgano;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An hashtable (internally stored using java.util.Hashtable) which gives sorted access to its
 * elements...<BR>
 * The elements are sorted using the <tt>toString</tt> method provided by the element itself,
 * and sorting occurs only the first time elements are requested.<BR>
 * This, apart from giving the possibility to access the elements with a specific order (e.g. for 
 * graphical display), speeds up the overall elements addition.<BR>
 * The sorted vector is cached, and recreated only when the internal hashtable has changed
 */
public class SortedHashtable
{
  private Hashtable hTable  = new Hashtable();
  private Vector    sortedList;
  private String    title;
  private boolean   mjdsort;

  public SortedHashtable( boolean mjdsort )
  {
    this.mjdsort = mjdsort;
  }

  public SortedHashtable( String title )
  {
    this.title = title;
  }

  public SortedHashtable()
  {
  }

  public synchronized boolean contains( Object elem )
  {
    return hTable.contains( elem );
  }
  
  public synchronized boolean containsKey( Object key )
  {
    return hTable.containsKey( key );
  }
  
  public synchronized Object get( Object key )
  {
    return hTable.get( key );
  }
  
  public synchronized Object put( Object key, Object elem )
  {
    destroySortedList();
    
    return hTable.put( key, elem );
  }

  public synchronized Object remove( Object key )
  {
    destroySortedList();
    
    return hTable.remove( key );
  }  

  public synchronized Enumeration elements()
  {
    return hTable.elements();
  }
  public synchronized Enumeration keys()
  {
    return hTable.keys();
  }
  
  public synchronized void clear()
  {
    destroySortedList();
    
    hTable.clear();
  }

  public int size()
  {
    return hTable.size();
  }
  
  public boolean isEmpty()
  {
    return hTable.isEmpty();
  }
  
  public synchronized String toString()
  {
    return ( title == null ? hTable.toString() : title );
  }

  /**
   *  This is the serious function here, to get the elements with a specific order
   */
  public synchronized Object elementAt( int index )
  {
    Object retObj;
    
    buildSortedList();
    
    retObj = sortedList.elementAt( index );
    
    return retObj;
  }
  
  /**
   * Get the index of an object in the sorted list
   */
  public synchronized int indexOf( Object elem )
  {
    buildSortedList();
    
    return sortedList.indexOf( elem );
  }

  private void buildSortedList()
  {
    if ( sortedList == null )
    {
      sortedList = new Vector( hTable.size() );
      
      int index = 0;
      
      Enumeration values = hTable.elements();
      
      while ( values.hasMoreElements() )
      {
        Object value  = values.nextElement();
        String vString  = value.toString();
        
        int i = 0;
        
        while ( i < index && 
            ( ( mjdsort && Application.getProperty( "MJD_SORTING" ).equals( "true" ) 
                        ? ( !( value instanceof HasHeaderOBComponent )  ||
                            !( value instanceof HasHeaderOBComponent ) ||
                            !( sortedList.elementAt( i ) instanceof HasHeaderOBComponent ) ||
                            !( (HasHeaderOBComponent) value ).precedes( (HasHeaderOBComponent) sortedList.elementAt( i ) ) )
                        : ( vString.compareTo( sortedList.elementAt( i ).toString() ) > 0 ) ) ) )
          i++;
        
        sortedList.insertElementAt( value, i );
        
        index++;
      }
    }
  }
  
  private void destroySortedList()
  {
    sortedList = null;
  }
}
