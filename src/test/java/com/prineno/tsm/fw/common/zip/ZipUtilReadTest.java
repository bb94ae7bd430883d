/*
 * Checks that ZipUtil.ReadFile returns a named entry whole, both from zip bytes in memory and from
 * a file on disk. The entry is the second one in the archive, deflated and 200000 random bytes
 * long.
 */
package com.prineno.tsm.fw.common.zip;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilReadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aLargeDeflatedEntryOfUnknownSizeIsReadWhole() throws Exception {
        byte[] data = new byte[200000];
        // Random bytes hardly compress, so the deflated entry stays large. The fixed seed makes
        // every run the same.
        new Random(7).nextBytes(data);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        // A first entry that must be skipped, so ReadFile has to find the entry by name.
        out.putNextEntry(new ZipEntry("other.bin"));
        out.write(new byte[] {1, 2, 3});
        // Without a size set, ZipOutputStream writes the sizes after the data, so the entry header
        // cannot size the reader's buffer.
        out.putNextEntry(new ZipEntry("cap/applet.cap"));
        out.write(data);
        out.close();
        File file = tmp.newFile("applet.zip");
        Files.write(file.toPath(), zip.toByteArray());

        assertArrayEquals(data, ZipUtil.ReadFile(zip.toByteArray(), "cap/applet.cap"));
        assertArrayEquals(data, ZipUtil.ReadFile(file.getPath(), "cap/applet.cap"));
    }
}
