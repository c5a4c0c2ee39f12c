package com.garlavo.common.connection.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes and reads ints, longs and UTF-8 strings in a byte array, big-endian. The write methods
 * return the offset after the written value; the reads that take an int[] advance offset[0].
 * Also reads a stream to its end.
 */
public final class ByteBufferUtil {

    private ByteBufferUtil() {}

    /**
     * The UTF-8 byte count of the text, 0 for null.
     */
    public static int bytesLength(String text) {
        return text == null ? 0 : text.getBytes(StandardCharsets.UTF_8).length;
    }

    public static int writeInt(byte[] bytes, int offset, int value) {
        for (int i = 3; i >= 0; i--) {
            bytes[offset++] = (byte) (value >>> (i * 8));
        }
        return offset;
    }

    public static int writeLong(byte[] bytes, int offset, long value) {
        for (int i = 7; i >= 0; i--) {
            bytes[offset++] = (byte) (value >>> (i * 8));
        }
        return offset;
    }

    /**
     * Writes the UTF-8 bytes of the text without a length; null writes nothing.
     */
    public static int writeString(byte[] bytes, int offset, String text) {
        if (text == null) {
            return offset;
        }
        final byte[] data = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(data, 0, bytes, offset, data.length);
        return offset + data.length;
    }

    public static int readInt(byte[] bytes, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (bytes[offset + i] & 0xff);
        }
        return value;
    }

    public static int readInt(byte[] bytes, int[] offset) {
        final int value = readInt(bytes, offset[0]);
        offset[0] += 4;
        return value;
    }

    public static long readLong(byte[] bytes, int[] offset) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (bytes[offset[0] + i] & 0xff);
        }
        offset[0] += 8;
        return value;
    }

    /**
     * Reads length UTF-8 bytes; a length of 0 gives null, so a null written string reads back as
     * null.
     */
    public static String readString(byte[] bytes, int[] offset, int length) {
        if (length <= 0) {
            return null;
        }
        final String text = new String(bytes, offset[0], length, StandardCharsets.UTF_8);
        offset[0] += length;
        return text;
    }

    /**
     * The rest of the stream's bytes.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
