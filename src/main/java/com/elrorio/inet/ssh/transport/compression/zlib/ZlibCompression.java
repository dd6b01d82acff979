/*
 * Wraps a ZlibStream that works in one direction, chosen at construction or switched by
 * initCompressor and initDecompressor. Each update call feeds one chunk through with a partial
 * flush and copies the output from a reused buffer into a new array. The stream keeps its state
 * between calls, so successive chunks form one continuous stream. The stream and buffer are shared
 * per instance, so calls on one instance must not overlap.
 */
package com.elrorio.inet.ssh.transport.compression.zlib;

import com.elrorio.inet.ssh.transport.compression.Compression;

public class ZlibCompression extends Compression {

    public static final String ALGORITHM = decode("");
    /**
     * Since avail_out is set to this value, one update call yields at most 131072 bytes.
     */
    private static final int BUFFER_SIZE = 131072;

    /**
     * Picks deflate or inflate inside update.
     */
    private boolean compressor = false;
    private final ZlibStream stream = new ZlibStream();
    private final byte[] buffer = new byte[BUFFER_SIZE];
    private static String errorMessage = decode("");

    public ZlibCompression(boolean compress) {
        super(ALGORITHM);
        compressor = compress;
        if (compressor) {
            // default compression level
            stream.deflateInit(-1);
        } else {
            stream.inflateInit();
        }
    }

    public String getAlgorithm() {
        return ALGORITHM;
    }

    /**
     * Resets the stream to deflate at the default level -1, and update then compresses.
     */
    public void initCompressor() {
        stream.deflateInit(-1);
        compressor = true;
    }

    public void initDecompressor() {
        stream.inflateInit();
        compressor = false;
    }

    public byte[] update(byte[] bytes) {
        // A null array throws NullPointerException on bytes.length.
        return update(bytes, 0, bytes.length);
    }

    public byte[] update(byte[] bytes, int start, int length) {
        int err;
        // Every call replaces the input and output pointers; only the stream's internal state
        // carries over.
        stream.next_in = bytes;
        stream.next_in_index = start;
        stream.avail_in = length;
        stream.next_out = buffer;
        stream.next_out_index = 0;
        stream.avail_out = BUFFER_SIZE;

        // flush mode 1 is a partial flush
        if (compressor) {
            err = stream.deflate(1);
        }
        else {
            err = stream.inflate(1);
        }
        // Only code 0 counts as success; if 300 bytes of space are left, the result holds 130772
        // bytes.
        if (err == 0) {
            int len = BUFFER_SIZE - stream.avail_out;
            byte[] result = new byte[len];
            System.arraycopy(buffer, 0, result, 0, len);
            return result;
        }
        // Any other code becomes an unchecked RuntimeException carrying the shared errorMessage.
        throw new RuntimeException(errorMessage);
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        // Same scheme as Compression.decode, but with this class's own five keys.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
