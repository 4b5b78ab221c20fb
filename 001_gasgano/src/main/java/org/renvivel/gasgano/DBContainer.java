/*
 * A keyed collection node for a hierarchy of containers, each linked to its parent through father
 * and tagged by a one-letter type. It carries a display description separate from the id passed to
 * SortedHashtable, and a reported file count that can exceed the entries it actually holds.
 */
package org.renvivel.gasgano;

class DBContainer extends SortedHashtable
{
  private DBContainer father ;
  private int    filesCount ;
  private String desc ;
  /**
   * The default 'a' matches none of the three type tests.
   */
  private char   containerType = 'a' ; // 'p' program, 't' telescope, 'o' observation

  public DBContainer ()
  {
  }

  public DBContainer (char tp, String s)
  {
    // The string serves both as the id returned by getId and as the first description;
    // setDescription later changes only what toString shows.
    super (s) ;
    setDescription (s) ;
    containerType = tp ;
  } 

  public void setFather (DBContainer f) { father = f ; }
  public DBContainer getFather () { return father ; }

  public boolean isProgram ()      { if (containerType == 'p') return true ; return false ; }
  public boolean isTelescope ()    { if (containerType == 't') return true ; return false ; }
  public boolean isObservation ()  { if (containerType == 'o') return true ; return false ; }

  public void setDescription (String s) { desc = s ; }
  public String toString     () { return desc  ; }
  public String getId        () { return super.toString () ; }
  public void setVirtualSize (int i) { filesCount = i; }
  /**
   * Returns the larger of the stored count and the real entry count: with setVirtualSize(10) and 4
   * entries it gives 10, and with 12 entries it gives 12.
   */
  public int virtualSize     ()
  {
    if (filesCount < super.size() ) return (super.size());
      return (filesCount);
  }
}
