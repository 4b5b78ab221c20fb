package org.renvivel.gasgano.keyword;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/** The like expression may contain wild cards in the form of '*'.
 *  The like operator only works with strings.
 */
public class LikeKeywordExpr extends BinaryKeywordExpr {
    static final long serialVersionUID = -4276010844095737983L;
    public static final String opString = "like";
    /**
     * The pattern is tokenized once, on the first evaluate. After that the tokens and any error
     * message are reused.
     */
    private boolean argumentsValidated = false;
    private String exceptionMessage = null;
	private Vector matchTokens = null;
    public static final char WILD_CARD = '*';

    /**
     * Marker placed in matchTokens where the pattern has a '*'.
     */
    class WildCard implements Serializable{};

    public LikeKeywordExpr(Object l, Object r) {
        super(l, r);
		matchTokens = new Vector();
    }
    
	
    /**
     * Both typed eval overloads always return false; matching is done in evaluate.
     */
    public boolean eval(float l, float r) {
        return false;
    }
	
    public boolean eval(String l, String r) {
        return false;
    }
    
	public boolean evaluate(KeywordSet s) throws ExpressionEvaluationException {
        boolean rc = true;

		if (!argumentsValidated) {
        	if (! isStringCompatible(getLeftValue())) {
           		exceptionMessage = new String("Left argument could not " +
                                              "be read as a character string.");
			}
        	// Both checks run. When both fail, this message overwrites the left-argument one.
        	if (! (getRightValue() instanceof String)) {
            	exceptionMessage = new String("Right argument is not a " +
                                              "character string.");
			}
        	else {
        		String matchString = (String)getRightValue();
            	int offset = 0, matchLen = matchString.length();
            	try {
                	while (offset != matchLen) {
                    	// For example, "FRED*FROP" gives [FRED, *, FROP], and "**" gives two
                    	// wildcard markers.
                    	if (matchString.charAt(offset) == WILD_CARD) {
                        	matchTokens.addElement(new WildCard());
                        	offset++;
                    	}
                    	else {
                        	// read the token up to the next wild card
                        	int tokenEnd = matchString.indexOf(WILD_CARD, offset);
                        	if (tokenEnd == -1) {
                            	tokenEnd = matchString.length();
                        	}
                        	String token = matchString.substring(offset, tokenEnd);
                        	if (token.length() > 0) {
                            	// Only the pattern text is upper-cased; the value from getString
                            	// is matched as returned.
                            	matchTokens.addElement(token.toUpperCase());
                        	}

                        	offset = tokenEnd;
                    	}
                	}
            	}
            	catch (StringIndexOutOfBoundsException e) {
                	exceptionMessage = new String("Invalid match string: " +
                                                  matchString + ".");
            	}
        	}

			// Set even when validation failed, so every later call throws the same message.
			argumentsValidated = true;  /*
										 *  Only do this on the
										 *  first step through.
										 */
		}

        if (exceptionMessage != null) {
            throw new ExpressionEvaluationException(exceptionMessage);
        }

        resolveKeyword(getLeftValue(), s);

        String val = getString(getLeftValue());
		/*
		 *  Special case when there are no match tokens,
		 *  return false if val is not a zero length string.
		 */
		if (matchTokens.size() == 0) {
            // An empty pattern matches only an empty value.
            if (val.length() > 0) 
                rc = false;
		}

        Enumeration e = matchTokens.elements();
        boolean exactTokenMatchRequired = true;
        // After each matched token the offset moves to matchIndex + token length. For example,
        // "FRED*FROP" against "FREDXFROP" finds FRED at 0, sets offset 4, then finds FROP at 5 and
        // sets offset 9.
        int offset = 0;

        while (rc && (e.hasMoreElements())) {
            Object tok = e.nextElement();
            if (tok instanceof WildCard) {
				// A wildcard lets the next token be found anywhere at or after the offset.
				exactTokenMatchRequired = false;
            }
            else {
                String tokStr = (String)tok;

                int matchIndex = val.indexOf(tokStr,offset);
				if (matchIndex == -1) {
                	rc = false;
				}
                else {
					/*
                 	 *  Fatal error if we required an exact token match
                 	 *  and the token was not at the requested offset.
					 *
					 *  ie.   fred*frop  would not match  BADFRED.
					 */
				 	if ( (matchIndex != offset) && (exactTokenMatchRequired) ) {
                    	rc = false;
				 	}
                	else {
						/*
						 *  Success in matching without wild card in between
						 *  starts search for next right after the matched token
						 *  in the original string.
						 */
                        offset = matchIndex + tokStr.length();
						exactTokenMatchRequired = true;
                	}
				}
			}
		}

		/*
         *  If not using wild card at end, then should match
		 *  entire string.
		 */
		if ((offset < val.length()) && (exactTokenMatchRequired)) {
            // Without a trailing wildcard, the match fails while the offset is still short of the
            // value length.
            rc = false;
        }

        return rc;
    }
	
	/**
	 * Debug output of the tokenized pattern to standard output. It is empty before the first
	 * evaluate.
	 */
	public void printTokens() {
    	Enumeration e = matchTokens.elements();
        System.out.print("Like Tokens:");
        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            if (o instanceof WildCard) {
                System.out.print(" *");
            }
            else {
                System.out.print(" " + o.toString());
            }
        }
        System.out.println("");
	}
    public String getOpString() {
        return opString;
    }
	
    /** Create a copy and return it.  The copy is a deep copy.  */
    public DefaultBoolKeywordExpr copy() {
        // The copy starts untokenized and builds its own tokens on its first evaluate.
        DefaultBoolKeywordExpr rc = new LikeKeywordExpr(getLeftValue(), getRightValue());
        return rc;
    }
}
