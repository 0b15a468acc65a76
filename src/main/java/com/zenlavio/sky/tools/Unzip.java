/*
 * Streams a zip into a folder entry by entry, reusing one 8 KB buffer for every file.
 */
package com.zenlavio.sky.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzip {

	/**
	 * Extracts every entry of the zip under destDir, making folders as needed, then deletes the
	 * zip when deleteZip is true. Returns "success", or the failure's text.
	 */
	public static String unZip(String zipPath, String destDir, boolean deleteZip) {
		byte[] buffer = new byte[8192];
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				// Directory entries only make their folder. File entries make their own parents,
				// since an entry may come without a directory entry before it.
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					int len;
					// read returns -1 at the end of the current entry, not at the end of the whole
					// zip.
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return e.toString();
		}
		// Reached only when every entry was written, so a failed extraction keeps the zip.
		if (deleteZip) {
			new File(zipPath).delete();
		}
		return "success";
	}
}
