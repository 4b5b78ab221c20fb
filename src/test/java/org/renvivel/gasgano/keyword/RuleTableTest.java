/*
 * Writes a one-rule RuleTable to a file, then rewrites every keyword-package class name inside the
 * serialized stream without its ".keyword." segment. readFileEx must still read the result back:
 * one row, the BIAS class under INST1, and a rule that still matches a keyword block whose
 * DPR.TYPE is 'BIAS'.
 */
package org.renvivel.gasgano.keyword;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RuleTableTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tableSavedUnderOldFlatPackageReadsBackItsRules() throws Exception {
        File file = tmp.newFile("rules.tab");
        RuleTable rt = new RuleTable(file.getPath());
        ClassificationRule r = new ClassificationRule();
        r.setInstrument("INST1");
        r.setClassification("BIAS");
        r.setRule(new KeywordExpression(new EqKeywordExpr(new Keyword("DPR.TYPE", null), "BIAS")));
        rt.addElement(r);
        rt.writeFile();
        toOldPackage(file);

        RuleTable back = RuleTable.readFileEx(file.getPath());
        assertEquals(1, back.getRowCount());
        ClassificationRule b = (ClassificationRule) back.elements("INST1").nextElement();
        assertEquals("BIAS", b.getClassification());
        KeywordBlock kb = new KeywordBlock();
        // The value is quoted as in a header card while the rule holds BIAS unquoted, so the match
        // must ignore the quotes.
        kb.addKeyword(new Keyword("DPR.TYPE", "'BIAS'"));
        assertTrue(b.match(kb));
    }

    /** Renames the classes in a serialized stream as tables saved before the move name them. */
    private static void toOldPackage(File f) throws Exception {
        // ISO-8859-1 maps each byte to one char and back, so the binary stream survives the round
        // trip through a String.
        String s = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
        // Each match is the two bytes just before a keyword-package class name, optionally
        // preceded by array markers "[L". In Java serialization these two bytes are the big-endian
        // length of the name; (?s) lets the dot match any byte value, newline included.
        Matcher m = Pattern.compile("(?s)..(?=(\\[+L)?org\\.renvivel\\.gasgano\\.keyword\\.)").matcher(s);
        StringBuilder out = new StringBuilder();
        int last = 0;
        while (m.find(last)) {
            // Example: org.renvivel.gasgano.keyword.RuleTable has length 38; after the replace on
            // the next line it has length 30.
            int len = s.charAt(m.start()) << 8 | s.charAt(m.start() + 1);
            String name = s.substring(m.end(), m.end() + len).replace(".keyword.", ".");
            // The new length is written back as a high byte and then a low byte, before the
            // shortened name.
            out.append(s, last, m.start()).append((char) (name.length() >> 8))
                .append((char) (name.length() & 0xff)).append(name);
            // The next search starts after the old name, so the name just handled is not matched
            // again.
            last = m.end() + len;
        }
        // The rest of the stream after the last name is copied unchanged.
        Files.write(f.toPath(), out.append(s.substring(last)).toString().getBytes("ISO-8859-1"));
    }
}
