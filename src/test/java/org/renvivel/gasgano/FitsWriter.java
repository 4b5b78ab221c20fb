package org.renvivel.gasgano;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Test helper: writes a small FITS file. Each argument array is one header
 * unit (the first the primary one, the others IMAGE extensions) given as
 * cards "NAME=value", value as written in FITS ('text', T, 5); a dot name
 * (OBS.ID) becomes a HIERARCH ESO card. Every unit gets a 10-byte data unit.
 */
public class FitsWriter {

    public static File write(File f, String[]... units) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int u = 0; u < units.length; u++) {
            card(sb, u == 0 ? "SIMPLE=T" : "XTENSION='IMAGE   '");
            card(sb, "BITPIX=8");
            card(sb, "NAXIS=1");
            card(sb, "NAXIS1=10");
            if (u > 0) {
                card(sb, "PCOUNT=0");
                card(sb, "GCOUNT=1");
            }
            for (String c : units[u]) {
                card(sb, c);
            }
            card(sb, "END");
            pad(sb, ' ');
            sb.append("0123456789");
            pad(sb, '\0');
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(sb.toString().getBytes("US-ASCII"));
        }
        return f;
    }

    /** Cuts the file to its first n bytes. */
    public static void truncate(File f, int n) throws IOException {
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(n);
        }
    }

    private static void card(StringBuilder sb, String c) {
        int eq = c.indexOf('=');
        String s = c;
        if (eq > 0) {
            String name = c.substring(0, eq);
            name = name.indexOf('.') < 0 ? String.format("%-8s", name)
                : "HIERARCH ESO " + name.replace('.', ' ') + " ";
            s = name + "= " + c.substring(eq + 1);
        }
        sb.append(String.format("%-80s", s));
    }

    private static void pad(StringBuilder sb, char c) {
        while (sb.length() % 2880 != 0) {
            sb.append(c);
        }
    }
}
