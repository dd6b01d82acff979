/*
 * Stores a boolean as one byte, 1 for true and 0 for false, and reads it back from one byte; the
 * instance methods pass the Codec calls to the static helpers.
 */
package com.elrorio.util.codec;

import com.elrorio.util.StreamUtils;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BooleanCodec implements Codec<Boolean> {

    @Override
    public void write(Boolean value, OutputStream out) throws IOException {
        writeBoolean(value, out);
    }

    @Override
    public Boolean read(InputStream in) throws IOException {
        // Returns one of the two shared Boolean constants instead of boxing a new value.
        return readBoolean(in) ? Boolean.TRUE : Boolean.FALSE;
    }

    public static void writeBoolean(boolean value, OutputStream out) throws IOException {
        out.write(value ? 1 : 0);
    }

    public static boolean readBoolean(InputStream in) throws IOException {
        int value = StreamUtils.readByte(in);
        // Any nonzero byte reads as true, so 2 or 255 both decode as true even though only 1 is
        // ever written.
        return value != 0;
    }

}
