/*
 * Reads, writes and copies bytes and UTF-8 text. Reading and copying go through copyAndClose,
 * which takes ownership of both streams once it is called and closes them even when reading or
 * writing throws.
 */
package com.jallafen.tianxiameishi.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static String readTextInputStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyAndClose(in, out);
		// The bytes are decoded after copyAndClose has closed out; closing a ByteArrayOutputStream
		// leaves its bytes readable.
		return out.toString("UTF-8");
	}

	public static String readTextFile(File file) throws IOException {
		return readTextInputStream(new FileInputStream(file));
	}

	public static void writeTextFile(File file, String text) throws IOException {
		File parent = file.getParentFile();
		// Missing parent folders are made first; the result of mkdirs is not checked, so a failure
		// shows up as the FileOutputStream exception.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static void copyFile(File src, File dest) throws IOException {
		copyAndClose(new FileInputStream(src), new FileOutputStream(dest));
	}

	/** Copies in to out, then closes both. */
	public static void copyAndClose(InputStream in, OutputStream out) throws IOException {
		try {
			// Copies in 8 KB chunks; read returns -1 only at the end of the stream, and each write
			// passes only the n bytes just read.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
