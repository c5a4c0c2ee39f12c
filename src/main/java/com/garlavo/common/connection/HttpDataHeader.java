/*
 * Turns four metadata values (a content length, a charset, a last-modified value and an entity
 * tag) into a length-prefixed binary block, and parses that block back. write builds the whole
 * block in one byte array. read and skipHeader both begin with readHeaderLength, so the stream
 * must be positioned at the four-byte prefix when either is called.
 */
package com.garlavo.common.connection;

import com.garlavo.common.connection.util.ByteBufferUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class HttpDataHeader {

    public static final int VERSION = 0;

    /**
     * -1 stands for an unknown length; read leaves it in place when no data block follows the
     * prefix.
     */
    public long contentLength = -1;
    public String charset = null;
    public String lastModified = null;
    public String eTag = null;

    @Override
    public String toString(){
        final StringBuilder sb = new StringBuilder(64);
        sb.append("content length(").append(contentLength).append("), ")
            .append("charset(").append(charset).append("), ")
            .append("last modified(").append(lastModified).append("), ")
            .append("e-tag(").append(eTag).append(")");
        return sb.toString();
    }

    /**
     * bytes order:  header data length(4 bytes)
     *              |-----------------------------------------------| 4
     *              | Content-Length                                | 8
     *              | default encoding length                       | 4
     *              | default encoding                              | x
     *              | Last-Modified length                          | 4
     *              | Last-Modified                                 | x
     *              | Etag length                                   | 4
     *              | Etag                                          | x
     */
    public void write(OutputStream out) throws IOException {
        // Each byte count is computed once and reused for both the total and its own prefix, so
        // every prefix matches the bytes written after it.
        final int encodingLength = ByteBufferUtil.bytesLength(charset);
        final int lastModifiedLength = ByteBufferUtil.bytesLength(lastModified);
        final int eTagLength = ByteBufferUtil.bytesLength(eTag);

        // Example: 5 charset bytes, 29 last-modified bytes and 10 e-tag bytes give 8 + 9 + 33 + 14
        // = 64. The prefix itself is not counted, so the array holds 68 bytes.
        int length = 8 /*Content-Length*/
                + (4 + encodingLength)
                + (4 + lastModifiedLength)
                + (4 + eTagLength);

        final byte[] bytes = new byte[4 /*header length*/ + length];
        // Each helper returns the offset just past what it wrote, which chains the fields in the
        // order read expects.
        int offset = ByteBufferUtil.writeInt(bytes, 0, length);
        offset = ByteBufferUtil.writeLong(bytes, offset, contentLength);
        offset = ByteBufferUtil.writeInt(bytes, offset, encodingLength);
        offset = ByteBufferUtil.writeString(bytes, offset, charset);
        offset = ByteBufferUtil.writeInt(bytes, offset, lastModifiedLength);
        offset = ByteBufferUtil.writeString(bytes, offset, lastModified);
        offset = ByteBufferUtil.writeInt(bytes, offset, eTagLength);
        ByteBufferUtil.writeString(bytes, offset, eTag);
        out.write(bytes);
    }

    /**
     * Reads a header in the layout produced by {@link #write(OutputStream)}.
     */
    public static HttpDataHeader read(InputStream in) throws IOException {
        final HttpDataHeader httpDataHeader = new HttpDataHeader();

        // The prefix is the size of everything after it, matching the length computed in write.
        int length = readHeaderLength(in);

        // A zero or negative length returns a header with the defaults: contentLength -1 and null
        // strings.
        if (length > 0) {
            byte[] bytes = new byte[length];
            in.read(bytes);

            if (in.markSupported()) {
                in.mark(0);
            }

            // A one-element array is the shared cursor for the read helpers, so the fields must be
            // read in exactly the order write emitted them.
            int[] offset = new int[] {0};
            httpDataHeader.contentLength = ByteBufferUtil.readLong(bytes, offset);
            final int defaultEncodingLength = ByteBufferUtil.readInt(bytes, offset);
            httpDataHeader.charset = ByteBufferUtil.readString(bytes, offset, defaultEncodingLength);

            final int lastModifiedLength = ByteBufferUtil.readInt(bytes, offset);
            httpDataHeader.lastModified = ByteBufferUtil.readString(bytes, offset, lastModifiedLength);

            final int eTagLength = ByteBufferUtil.readInt(bytes, offset);
            httpDataHeader.eTag = ByteBufferUtil.readString(bytes, offset, eTagLength);

            return httpDataHeader;
        }
        return httpDataHeader;
    }

    /**
     * Consumes a header without parsing it. Like read, it only takes the prefix when the length is
     * not positive.
     */
    public static void skipHeader(InputStream in) throws IOException {
        final int length = readHeaderLength(in);
        if (length > 0) {
            in.skip(length);
            if (in.markSupported()) {
                in.mark(0);
            }
        }
    }

    /**
     * Reads the first four bytes of a block, which write fills with the length of the rest.
     */
    private static int readHeaderLength(InputStream in) throws IOException {
        byte[] bytes = new byte[4];
        in.read(bytes);
        return ByteBufferUtil.readInt(bytes, 0); // the data length
    }
}
