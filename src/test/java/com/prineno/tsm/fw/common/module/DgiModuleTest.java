/*
 * Checks DgiModule both ways. DGIs set by tag are written to a DP file and read back by Init and
 * GetDgi. DgiForData builds a DGI record from a template and its tags, and DgiForKey builds one
 * from a key. Each DGI string is its 2-byte tag, a length and the data, all in hex.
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
public class DgiModuleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dpFileKeepsTheDgisWritten() throws Exception {
        // DGI 0101 has length 0x12 = 18 bytes: 70 and 10 plus 16 bytes of content. The 16 are 5A
        // with 08 and 8 bytes (10), plus 5F24 with 03 and 3 bytes (6).
        String record = "0101127010" + "5A086221001234567890" + "5F2403251231";
        String key = "8000" + "10" + "11223344556677888877665544332211";
        DgiModule dp = new DgiModule();
        dp.SetDgi("0101", record);
        dp.SetDgi("8000", key);
        File file = new File(tmp.getRoot(), "card.dp");
        // WriteDp answers 0 on success. Init answers 0 for a file that was read and 1 for a file
        // that does not exist, as the last check shows.
        assertEquals(0, dp.WriteDp(file.getPath()).intValue());

        DgiModule in = new DgiModule();
        assertEquals(0, in.Init(file.getPath()).intValue());
        assertEquals(record, in.GetDgi("0101"));
        // A DGI not in the file reads as an empty string, not null.
        assertEquals("", in.GetDgi("9102"));
        // The two-argument GetDgi reads the file itself, on a fresh module with no Init first.
        assertEquals(key, new DgiModule().GetDgi("8000", file.getPath()));
        assertEquals(1, new DgiModule().Init(new File(tmp.getRoot(), "none.dp").getPath()).intValue());
    }

    @Test
    public void dgiRecordWrapsItsTagsInTheTemplate() {
        DgiModule dp = new DgiModule();
        Vector<TLV> tags = new Vector<TLV>();
        // A third argument of 1 marks 70 as the template that wraps the tags after it. The
        // lower-case 5a comes out as 5A.
        tags.add(new TLV("70", "", 1));
        tags.add(new TLV("5a", "6221001234567890", 0));
        tags.add(new TLV("5F24", "251231", 0));
        assertEquals("0101" + "12" + "70" + "10" + "5A086221001234567890" + "5F2403251231", dp.DgiForData("0101", tags));

        // 128 bytes of value: the tag and the template both take the long form 81 xx
        String value = TlvTest.repeat("AB", 128);
        tags.clear();
        tags.add(new TLV("70", "", 1));
        tags.add(new TLV("9F4B", value, 0));
        // The 9F4B entry is 2 + 2 + 128 = 132 = 0x84 bytes, so 70 takes 8184. The template is 1 +
        // 2 + 132 = 135 = 0x87 bytes. The DGI length stays a single byte, 87, even above 127.
        assertEquals("0201" + "87" + "70" + "8184" + "9F4B" + "8180" + value, dp.DgiForData("0201", tags));

        assertEquals("8000" + "10" + "11223344556677888877665544332211", dp.DgiForKey("8000", "11223344556677888877665544332211"));
    }
}
