/*
 * Checks TlvModule.Format and TxtModule through a round trip of sectioned tag lines via a file.
 * Also checks the hex length TLV gives at the boundary between short and long form. repeat builds
 * long hex values here and in DgiModuleTest.
 */
package com.prineno.tsm.fw.common.module;

import static org.junit.Assert.assertEquals;

import com.prineno.tsm.fw.common.module.impl.TLV;

import java.io.File;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TlvTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tlvLinesAreWrittenAndParsedBack() throws Exception {
        TlvModule tlv = new TlvModule();
        Vector<String> lines = new Vector<String>();
        lines.add("[card]");
        // Format writes the tag, the value's length in bytes and the value, each followed by "|",
        // so 16 hex digits give 8.
        lines.add(tlv.Format("5A", "6221001234567890"));
        lines.add(tlv.Format("9f08", "00aa"));
        // An empty value, which must read back as an empty string.
        lines.add(tlv.Format("DF01", ""));
        // Tag 5A appears again in another section, so a lookup must go by section as well as by
        // tag.
        lines.add("[other]");
        lines.add(tlv.Format("5A", "11"));
        assertEquals("5A|8|6221001234567890|", lines.get(1));

        File file = new File(tmp.getRoot(), "card.txt");
        TxtModule out = new TxtModule();
        out.Save(lines);
        assertEquals(0, out.WriteFile(file.getPath()).intValue());

        TxtModule in = new TxtModule();
        assertEquals(0, in.Init(file.getPath()).intValue());
        // tags are looked up without regard to case, values come back upper-cased
        assertEquals("6221001234567890", in.getTlv("[card]", "5a"));
        assertEquals("00AA", in.getTlv("[card]", "9F08"));
        assertEquals("", in.getTlv("[card]", "DF01"));
        assertEquals("11", in.getTlv("[other]", "5A"));
        // An absent tag also reads as empty, so an empty answer does not tell a missing tag from
        // one set empty.
        assertEquals("", in.getTlv("[card]", "9F36"));
    }

    @Test
    public void lengthTakesTheLongFormFrom128Bytes() {
        assertEquals("7F", new TLV("9F4B", repeat("AB", 127), 0).getHexLen());
        // 127 bytes fit in one length byte, 7F. 128 needs the long form: 81 and then the length,
        // giving 8180.
        assertEquals("8180", new TLV("9F4B", repeat("AB", 128), 0).getHexLen());
    }

    /**
     * Concatenates s n times. An n of 0 or less gives an empty string.
     */
    static String repeat(String s, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(s);
        }
        return sb.toString();
    }
}
