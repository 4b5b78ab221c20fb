// Stand-in for the outside org.renvivel.dfs library (not available): told of each keyword FitsTokenizer reads.
package org.renvivel.dfs.util;

public interface KeywordListener {
    /** Returns true to stop the reading. */
    boolean tokenRead(KeywordToken token);
}
