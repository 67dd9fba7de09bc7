/*
 * Gathers text and file helpers: a keyed byte XOR used for the sentence blobs,
 * hiragana-to-katakana conversion, NFKC normalisation, and a one-time copy of the bundled sentence
 * database from the app assets into the database directory.
 */
package com.garrirex.library.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.Normalizer;

public final class CipherUtil {

	private static final String DATABASE_ASSET = "data/sentences.db";

	/** XOR with the key's UTF-8 bytes; the same call enciphers and deciphers. */
	public static byte[] decrypt(byte[] data, String key) {
		byte[] k;
		try {
			k = key.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// The key repeats across the data, so with a 3-byte key, data byte 4 is XORed with key
			// byte 1.
			out[i] = k.length == 0 ? data[i] : (byte) (data[i] ^ k[i % k.length]);
		}
		return out;
	}

	/** Hiragana to katakana. */
	public static String convert(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Hiragana U+3041 to U+3096 sit 0x60 below their katakana, so U+3042 becomes U+30A2;
			// all other characters pass through unchanged.
			if (c >= '\u3041' && c <= '\u3096') {
				c = (char) (c + 0x60);
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public static String normalize(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFKC);
	}

	public static boolean prepareDatabase(Context context, String packageName, String dbName, String dirName) {
		File dbFile = context.getDatabasePath(dbName);
		// An existing file is never overwritten, so a later call only reports that the file
		// exists.
		if (!dbFile.exists()) {
			InputStream in = null;
			OutputStream out = null;
			try {
				dbFile.getParentFile().mkdirs();
				in = context.getAssets().open(DATABASE_ASSET);
				out = new FileOutputStream(dbFile);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} catch (IOException e) {
				// A partly copied file is removed, so the next call tries the copy again.
				dbFile.delete();
				return false;
			} finally {
				closeQuietly(in);
				closeQuietly(out);
			}
		}
		return dbFile.exists();
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
