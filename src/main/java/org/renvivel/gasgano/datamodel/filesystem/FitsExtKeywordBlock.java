package org.renvivel.gasgano.datamodel.filesystem;

import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.keyword.KeywordBlock;

/**
 * The keywords of one FITS extension, with the extension's name.
 */
public class FitsExtKeywordBlock extends KeywordBlock {

    private String name;

    public FitsExtKeywordBlock() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String n) {
        name = n;
    }

    /**
     * The EXTNAME value of the block if it has one, else "EXT n" for the
     * 0-based index ext (the third extension gives "EXT 3").
     */
    public static String generateExtensionName(FitsExtKeywordBlock kwb, int ext) {
        Keyword k = kwb.getKeyword(Keyword.EXTENSION_NAME);
        if (k != null && k.getValue() != null && k.getValue().length() > 0) {
            return k.getValue();
        }
        return "EXT " + (ext + 1);
    }
}
