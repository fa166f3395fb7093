/*
 * Copies stream data into memory or a file. readInputStream drains a stream in 1 KB chunks into
 * one byte array, and inputStreamToFile writes that array out. No method closes the input stream,
 * so the caller must close it.
 */
package com.pt.gamesdk.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <li>类型名称：流工具</li>
 */
public class StreamUtil {

	public static void inputStreamToFile(InputStream input, File file)
			throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(readInputStream(input));
		} finally {
			out.close();
		}
	}

	public static byte[] readInputStream(InputStream input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = input.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	public static InputStream fileToInputStream(File file) throws IOException {
		return new FileInputStream(file);
	}
}
