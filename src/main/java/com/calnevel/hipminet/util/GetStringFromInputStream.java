package com.calnevel.hipminet.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a response body or a cached copy of one into a String, unchanged.
 */
public class GetStringFromInputStream {

	/**
	 * The stream is closed even when a read fails. Decoding runs once on all the bytes, so a
	 * character split across two 4096-byte reads stays whole.
	 */
	public static String parsingInputStreamToString(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}
}
