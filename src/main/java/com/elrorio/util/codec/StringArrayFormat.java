package com.elrorio.util.codec;

import com.elrorio.util.StreamUtils;
import com.elrorio.util.stream.Codec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@code String[]} codec utilizing a {@link DataOutputStream}/{@link DataInputStream} for encoding/decoding data respectively.
 * <p/>
 * The supplied array will be prefixed by its length; individual array elements will be encoded using {@link DataOutputStream#writeUTF(String)}.
 */
public class StringArrayFormat implements Codec<String[]> {

    // public
    @Override
    public void write(String[] value, OutputStream out) throws IOException {
        DataOutputStream dos = new DataOutputStream(out);
        dos.writeInt(value.length);
        for (String s : value) {
            dos.writeUTF(s);
        }
        dos.flush();
    }

    @Override
    public String[] read(InputStream in) throws IOException {
        String[] result = null;

        try {
            DataInputStream dis = new DataInputStream(in);
            result = new String[dis.readInt()];
            for (int i = 0; i < result.length; i++) {
                result[i] = dis.readUTF();
            }
        }
        catch (Throwable t) {
            throw StreamUtils.asIOException(t);
        }

        return result;
    }

}
