/*
 * Base for Telnet byte decoders: a subclass gets a lead byte and may pull continuation bytes from
 * the stream.
 */
package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.InputStream;

public abstract class Telnet$ByteDecoder {
    final Telnet telnet;

    public Telnet$ByteDecoder(Telnet telnet) {
        this.telnet = telnet;
    }

    public abstract String getDecodedString(byte[] bytes, InputStream inputStream);

    public byte[] getBytes(int number, InputStream inputStream) throws IOException {
        // slot 0 is left for the lead byte, filled in by the caller
        byte[] b = new byte[number + 1];
        int i=0;
        while (i < number) {
            // End of stream (-1) is narrowed to the byte 0xFF instead of stopping the loop.
            b[i + 1] = (byte)inputStream.read();
            i++;
        }
        return b;
    }
}
