package org.renvivel.gasgano.keyword;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * An instance of the keyword block class contains of set of keywords
 */
public class KeywordBlock implements KeywordSet {
    
    /**
     * Every keyword is kept twice. The list keeps insertion order, and the dictionary maps a name
     * to the keyword most recently added under it.
     */
    private List kArray;
    private Dictionary kDic;
    
    public KeywordBlock() {
        kArray = new Vector();
        kDic = new Hashtable();
    }
    
    /**
     * The given list and dictionary are used directly, so outside changes to them show in this
     * block and the reverse.
     */
    public KeywordBlock(List kwordList, Dictionary kwordDic) {
        kArray = kwordList;
        kDic   = kwordDic;
    }
    
    
    public void addKeyword(Keyword k) {
        // if k is not null then put it in the keyword list and dictionary.
        // the keyword name is used as the dictionary key.
        if (k != null) {
            // A Hashtable throws on a null name. The error is printed and the keyword is still
            // appended to the list.
            try {
                kDic.put(k.getName(), k);
            }
            catch (NullPointerException ex) {
                System.out.println("error:" + ex.toString());
            }
            
            kArray.add(k);
        }
    }
    
    public Keyword getKeyword(String name) {
        Keyword rc = null;
        rc = (Keyword) kDic.get(name);
        return rc;
    }
    
    
    /**
     * Only the first list entry with this name is removed; any later duplicates stay in the list.
     */
    public void removeKeyword(String name) {
        kDic.remove(name);
        for (int i = 0; i < kArray.size(); i++) {
            Keyword kw = (Keyword) kArray.get(i);
            if (kw != null)
                if (kw.getName().equals(name)) {
                    kArray.remove(i);
                    break;
                }
        }
        
    }
    
    
    /**
     * If no list entry has this name, the keyword goes into the dictionary only. Only the first
     * matching list entry is replaced.
     */
    public void replaceKeyword(Keyword k) {
        kDic.put(k.getName(), k);
        for (int i = 0; i < kArray.size(); i++) {
            Keyword kw = (Keyword) kArray.get(i);
            if (kw != null)
                if (kw.getName().equals(k.getName())) {
                    kArray.set(i, k);
                    break;
                }
        }
    }
    
    /**
     * Get the list of keywords
     * @return List the list of keywords
     */
    public List getList() {
        // Returns the live list, not a copy.
        return kArray;
    }
    
    /**
     * Get a particular keyword in the block of keywords
     * @return Keyword the keyword
     */
    public Keyword getKeywordAt(int i) {
        return (Keyword) kArray.get(i);
    }
    
    /**
     * Returns the number of keywords in the block of keywords
     * @return int the number of keywords
     */
    public int size() {
        return kArray.size();
    }
}
