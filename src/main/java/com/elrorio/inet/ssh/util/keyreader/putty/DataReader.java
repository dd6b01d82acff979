/*
 * Reads SSH wire-format fields from a stream. Each field is a 4-byte big-endian length followed by
 * that many bytes, returned as raw bytes, as US-ASCII text, or as a BigInteger. A static block
 * decodes the single error message used for bad lengths.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.util.Checks;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class DataReader {

    private static final String errorMessage;
    private final DataInputStream input;

    // Decodes the error message text.
    static {
        // Decoded in one pass, XORing each character with 115 ^ a mask chosen by position modulo
        // 7.
        char[] chars = "".toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 48;
                    break;
                case 1:
                    mask = 55;
                    break;
                case 2:
                    mask = 89;
                    break;
                case 3:
                    mask = 43;
                    break;
                case 4:
                    mask = 79;
                    break;
                case 5:
                    mask = 29;
                    break;
                default:
                    mask = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (115 ^ mask));
        }

        errorMessage = new String(chars).intern();
    }


    public DataReader(InputStream input) {
        Checks.notNull(input);
        // DataInputStream supplies the big-endian readInt and the readFully used below.
        this.input = new DataInputStream(input);
    }

    public byte[] readStringAsByteArray() throws IOException {
        try {
            // The length is a signed int. A negative value raises NegativeArraySizeException, and
            // a huge one can raise OutOfMemoryError; both are turned into an IOException below.
            byte[] stringData = new byte[input.readInt()];

            // readFully throws EOFException if the stream ends before the declared length.
            input.readFully(stringData);

            return stringData;
        } catch (NegativeArraySizeException | OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    public String readString() throws IOException {
        byte[] stringData = readStringAsByteArray();

        // US-ASCII turns any byte above 0x7F into the replacement character.
        return new String(stringData, StandardCharsets.US_ASCII);
    }

    public BigInteger readMpint() throws IOException {
        byte[] mpintData = readStringAsByteArray();

        // The bytes are read as big-endian two's complement, so a leading 0x00 keeps a high-bit
        // value positive. A zero-length field throws NumberFormatException, not IOException.
        return new BigInteger(mpintData);
    }

}
