/*
 * Pulls one file's bytes out of a zip archive, given either as bytes in memory or as a path, by
 * scanning the entries in order until a name matches exactly. Both return null if nothing matches
 * or reading fails.
 */
package com.prineno.tsm.fw.common.zip;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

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

				// Names are full paths inside the archive, so "1.txt" does not match "dir/1.txt".
				if (entry.getName().equals(subfile)) {
					dest = in.readAllBytes();
					break;
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return dest;
	}

	public static byte[] ReadFile(String file, String subfile) {
		byte[] dest = null;
		// Try-with-resources closes both streams even on the early return.
		try (InputStream is = new BufferedInputStream(new FileInputStream(file));
				ZipInputStream in = new ZipInputStream(is)) {
			ZipEntry entry = null;
			while ((entry = in.getNextEntry()) != null) {

				if (entry.isDirectory() || !entry.getName().equals(subfile))
					continue;

				return in.readAllBytes();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return dest;
	}
}
