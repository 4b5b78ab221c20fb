package org.renvivel.gasgano.keyword;

/** The KeywordSet interface. This interface provides operations for a collection
 *  of keywords.
 */
public interface KeywordSet {
    
    /** Add the keyword to this keyword set.
     *  @param k the keyword to add
     */
    public void addKeyword(Keyword k);
    
    /** Get the named keyword in the set.
     *  @param name the keyword to find.
     *  @return Keyword the keyword with the name provided. Null is returned otherwise.
     */
    public Keyword getKeyword(String name);
    
    /** Remove the named keyword. This does nothing if the keyword has not
     *  been defined.
     *  @param name the keyword to remove.
     */
    public void removeKeyword(String name);
    
    /** Replace an existing keyword with another one.
     *  @param k the keyword to replace.
     */
    public void replaceKeyword(Keyword k);
}
