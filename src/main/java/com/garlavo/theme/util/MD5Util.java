package com.garlavo.theme.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * MD5 of a file, or of a directory: for a directory every file below it is taken in the order of
 * its path relative to the directory ("/" separated), and its path and then its bytes go into one
 * digest.
 */
public class MD5Util {

	/**
	 * @param fileOrDir a file or a directory
	 * @param md5       the expected digest as hex (either case)
	 * @return true when the digest of fileOrDir equals md5
	 */
	public static boolean checkFileMD5(File fileOrDir, String md5) {
		if (fileOrDir == null || md5 == null || !fileOrDir.exists()) {
			return false;
		}
		try {
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			if (fileOrDir.isDirectory()) {
				final Map<String, File> files = new TreeMap<String, File>();
				listFiles(fileOrDir, "", files);
				for (Map.Entry<String, File> entry : files.entrySet()) {
					digest.update(entry.getKey().getBytes(StandardCharsets.UTF_8));
					update(digest, entry.getValue());
				}
			} else {
				update(digest, fileOrDir);
			}
			return toHex(digest.digest()).equalsIgnoreCase(md5);
		} catch (NoSuchAlgorithmException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	private static void listFiles(File dir, String prefix, Map<String, File> files) {
		final File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			final String path = prefix + child.getName();
			if (child.isDirectory()) {
				listFiles(child, path + "/", files);
			} else {
				files.put(path, child);
			}
		}
	}

	private static void update(MessageDigest digest, File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			final byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
		}
	}

	private static String toHex(byte[] bytes) {
		final StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return hex.toString();
	}
}
