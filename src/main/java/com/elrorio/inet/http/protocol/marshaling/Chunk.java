/*
 * Holds one chunk of a chunked HTTP body as the slice of data from offset for length bytes, plus
 * its extension strings. The array is stored by reference, and only data and extensions are
 * null-checked.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.util.Preconditions;

public class Chunk {

    public static Chunk empty(String... extensions) {
        return new Chunk(new byte[0], 0, 0, extensions);
    }

    public final byte[] data;
    public final int offset;
    public final int length;
    public final String[] extensions;

    public Chunk(byte[] data, int offset, int length, String... extensions) {
        Preconditions.checkNotNull(data);
        this.data = data;
        this.offset = offset;
        this.length = length;
        Preconditions.checkNotNull(extensions);
        this.extensions = extensions;
    }
}
