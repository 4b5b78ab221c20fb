// Stand-in for the outside org.renvivel.dfs library (not available): reads the headers of a FITS file
// (2880-byte blocks of 80-character cards up to END) and hands each valued card to the listeners.
package org.renvivel.dfs.util;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class FitsTokenizer {
    private static final int CARD = 80, BLOCK = 36 * CARD;
    private static boolean useMemoryMapping = false;
    private final String path;
    private final boolean readExtensions;
    private final Vector listeners = new Vector();

    public FitsTokenizer(String path, boolean readExtensions) {
        this.path = path;
        this.readExtensions = readExtensions;
    }

    public static boolean isUseMemoryMapping() { return useMemoryMapping; }

    public static void setMemoryMappingEnabled(boolean enabled) { useMemoryMapping = enabled; }

    public void addKeywordListener(KeywordListener l) { listeners.add(l); }

    /**
     * Reads the primary header and, if asked, every extension header, skipping the data units.
     * Throws IOException for a missing, non-FITS or truncated file.
     */
    public void read() throws IOException {
        FileInputStream in = new FileInputStream(path);
        try {
            FileChannel ch = in.getChannel();
            byte[] block = new byte[BLOCK];
            long pos = 0;
            for (int ext = 0; ; ext++) {
                Map values = new HashMap();
                boolean end = false;
                for (int b = 0; !end; b++, pos += BLOCK) {
                    readBlock(ch, pos, block);
                    for (int c = 0; c < 36 && !end; c++) {
                        String card = new String(block, c * CARD, CARD, "ISO-8859-1");
                        if (b == 0 && c == 0 && !card.startsWith(ext == 0 ? "SIMPLE  =" : "XTENSION=")) {
                            if (ext == 0) throw new IOException(path + ": not a FITS file");
                            return; // no further extension
                        }
                        end = card.startsWith("END     ");
                        if (!end && token(card, ext, values)) return;
                    }
                }
                if (!readExtensions) return;
                pos += (dataSize(values) + BLOCK - 1) / BLOCK * BLOCK;
                if (pos > ch.size()) throw new EOFException(path + ": data unit " + ext + " truncated");
                if (pos == ch.size()) return;
            }
        } finally {
            in.close();
        }
    }

    private void readBlock(FileChannel ch, long pos, byte[] block) throws IOException {
        if (pos + BLOCK > ch.size()) throw new EOFException(path + ": truncated header at byte " + ch.size());
        if (useMemoryMapping) {
            ch.map(FileChannel.MapMode.READ_ONLY, pos, BLOCK).get(block);
            return;
        }
        ByteBuffer buf = ByteBuffer.wrap(block);
        while (buf.hasRemaining()) {
            if (ch.read(buf, pos + buf.position()) < 0) throw new EOFException(path + ": truncated");
        }
    }

    /** Sends a valued card to the listeners; true if one of them asks to stop. */
    private boolean token(String card, int ext, Map values) {
        int eq = card.startsWith("HIERARCH ") ? card.indexOf('=') : (card.charAt(8) == '=' ? 8 : -1);
        if (eq < 0) return false; // COMMENT, HISTORY, blank and other cards without a value
        String name = card.substring(0, eq).trim().replaceAll("\\s+", " ");
        String v = card.substring(eq + 1).trim();
        if (v.startsWith("'")) { // string: up to the closing quote, '' standing for one quote
            StringBuffer s = new StringBuffer("'");
            for (int i = 1; i < v.length(); i++) {
                char c = v.charAt(i);
                if (c == '\'' && (i + 1 >= v.length() || v.charAt(++i) != '\'')) break;
                s.append(c);
            }
            v = s.append('\'').toString();
        } else if (v.indexOf('/') >= 0) {
            v = v.substring(0, v.indexOf('/')).trim();
        }
        values.put(name, v);
        KeywordToken t = new KeywordToken(name, v, ext);
        boolean stop = false;
        for (int i = 0; i < listeners.size(); i++) {
            stop |= ((KeywordListener) listeners.get(i)).tokenRead(t);
        }
        return stop;
    }

    /** Bytes in the data unit: |BITPIX|/8 x GCOUNT x (PCOUNT + NAXIS1 x ... x NAXISn). */
    private long dataSize(Map values) throws IOException {
        long axes = number(values, "NAXIS", 0), product = 1;
        if (axes == 0) return 0;
        for (int i = 1; i <= axes; i++) {
            long n = number(values, "NAXIS" + i, 0);
            if (i > 1 || n != 0 || !"T".equals(values.get("GROUPS"))) product *= n; // random groups: NAXIS1 = 0
        }
        return Math.abs(number(values, "BITPIX", 8)) / 8 * number(values, "GCOUNT", 1)
            * (number(values, "PCOUNT", 0) + product);
    }

    private long number(Map values, String name, long dflt) throws IOException {
        String v = (String) values.get(name);
        try {
            return v == null ? dflt : Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new IOException(path + ": bad " + name + " value " + v);
        }
    }
}
