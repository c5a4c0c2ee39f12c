/*
 * Maps a key to a file in one directory and hands out a lock per key. HttpDataService holds that
 * lock while it reads and rewrites the file, and ImageFetcher uses digest for its own file names.
 */
package com.garlavo.common.connection.cache.disc;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A directory of cached responses, one file per key, with one lock per key so a key is read and
 * written by one request at a time.
 */
public final class DiscCache {

    private final File mDirectory;

    /**
     * An entry is added for each distinct key and never removed here, so the map grows with the
     * number of keys used.
     */
    private final HashMap<String, ReentrantLock> mLocks = new HashMap<>();

    public DiscCache(File directory) {
        mDirectory = directory;
    }

    /**
     * The file for the key, named by the key's MD5 digest; the directory is created when missing.
     */
    public File getFile(String key) {
        mDirectory.mkdirs();
        return new File(mDirectory, digest(key));
    }

    /**
     * Synchronized so that two threads asking for the same key at once get the same lock object.
     */
    public synchronized ReentrantLock getLock(String key) {
        ReentrantLock lock = mLocks.get(key);
        if (lock == null) {
            lock = new ReentrantLock();
            mLocks.put(key, lock);
        }
        return lock;
    }

    /**
     * The key's MD5 digest as 32 lowercase hex digits.
     */
    public static String digest(String key) {
        try {
            final byte[] hash = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            final StringBuilder sb = new StringBuilder(32);
            for (byte b : hash) {
                // %02x prints a byte unsigned with two digits, so 16 bytes always give 32
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
