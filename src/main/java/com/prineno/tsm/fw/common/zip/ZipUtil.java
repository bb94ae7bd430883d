package com.prineno.tsm.fw.common.zip;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	/**
	 * Returns the bytes of entry subfile from an in-memory zip, or null.
	 */
	public static byte[] ReadFile(byte[] file, String subfile) {

		byte[] dest = null;
		try {
			BufferedInputStream bi;
			bi = new BufferedInputStream(new ByteArrayInputStream(file));
			ZipInputStream in = new ZipInputStream(bi);
			ZipEntry entry = null;
			while ((entry = in.getNextEntry()) != null) {

				if (entry.isDirectory())
					continue;

				// Sizes unknown in the local header report -1, so such entries are skipped.
				if (entry.getName().equals(subfile) && entry.getSize() > 0) {
					dest = new byte[(int) entry.getSize()];
					in.read(dest);
					break;
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return dest;
	}

	/**
	 * Same lookup, reading the zip from a file path.
	 */
	public static byte[] ReadFile(String file, String subfile) {
		byte[] dest = null;
		try {
			InputStream is = new BufferedInputStream(new FileInputStream(file));
			ZipInputStream in = new ZipInputStream(is);
			ZipEntry entry = null;
			while ((entry = in.getNextEntry()) != null) {

				if (entry.isDirectory() || !entry.getName().equals(subfile))
					continue;

				if (entry.getSize() <= 0)
					continue;

				dest = new byte[(int) entry.getSize()];
				in.read(dest);
				return dest;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		// Null when nothing matched or an IOException occurred.
		return dest;
	}
}
