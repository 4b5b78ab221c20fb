package org.renvivel.gasgano.datamodel.filesystem;

import org.renvivel.dfs.util.KeywordListener;
import org.renvivel.dfs.util.KeywordToken;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.tools.RADECConverter;

/**
 * This class listens to the fits tokenizer and adds each keyword read
 * to the header or to the current extension of the fits file.
 */
class  FitsFileKeywordListener implements KeywordListener{

    /**
     * A value of -1 means keywords belong to the primary header. Values 0 and up index FitsFile's
     * extension list.
     */
    private int currentExtension = -1;
    private FitsFile ff;
   
    protected FitsFileKeywordListener(FitsFile f){
    	ff = f;
    }
 
    
    /**
     * Converts RA and DEC if enabled and stores the keyword in the fits file.
     * @see org.renvivel.dfs.util.KeywordListener#tokenRead(org.renvivel.dfs.util.KeywordToken)
     */
    public boolean tokenRead(KeywordToken kwt) {
    	
    	Keyword k = new Keyword(kwt);
    	
    	// check if keyword to be converted
    	if(FitsFile.getRadecConversion()) {
    		if (k.getName().equals("RA")) {
    			k.setValue(RADECConverter.RAconvert(k.getValue()));
    		}
    		if (k.getName().equals("DEC")) {
    			k.setValue(RADECConverter.DECconvert(k.getValue()));
    		}
    	}

    	// This assumes tokens arrive grouped by extension in increasing order. Token extension 0
    	// goes to the primary header, and token extension n goes to extension index n-1. For
    	// example, the first token of extension 2 moves currentExtension from 0 to 1 and adds a
    	// block.
    	if (kwt.getExtension() != currentExtension + 1 ) {    			
    		currentExtension++;
    		ff.addExtension();
    	}
    	
    	// add the parsed bits to the hashtable
    	// use kwt to get access to the name, ext, etc
    	
    	if(currentExtension == -1) {
    		ff.addKeyword(k);
    	}
    	else {
    		ff.addKeywordToExtension(currentExtension, k);
    	}
    	
    	return false;
    }

}
