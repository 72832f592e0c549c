/*
 * Works on whole contents in memory. Files and streams are read fully into a byte array, and a
 * write replaces a file's contents after creating its directories.
 */
package com.mellalor.android.yuwei_sdk.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and writes whole files and streams.
 */
public class FileUtils {

	public static void writeTextToFile(File file, String text) throws IOException {
		writeBytesToFile(file, text.getBytes("UTF-8"));
	}

	public static void writeBytesToFile(File file, byte[] data) throws IOException {
		// The mkdirs result is not checked, so a failure shows up when the stream opens.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/** Returns null when the file can't be read. */
	public static byte[] readBytesFromFile(File file) {
		try {
			// A missing file throws FileNotFoundException, which is an IOException, so it also
			// gives null.
			return readBytes(new FileInputStream(file));
		} catch (IOException e) {
			return null;
		}
	}

	/** Reads the stream to its end and closes it; a null stream gives no bytes. */
	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
		}
		return bytes.toByteArray();
	}
}
