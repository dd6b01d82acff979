package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Reads data of the OpenSSH private key format from a stream.
 */
public class DataReader {

    private final DataInputStream stream;
    private static final String[] strings;

    /**
     * Creates a new instance
     *
     * @param stream Inputstream from which data must be read
     */
    public DataReader(InputStream stream) {
        Checks.checkNotNull(stream);
        this.stream = new DataInputStream(stream);
    }

    /**
     * Reads byte value from Inputstream
     *
     * @return int value that was read
     * @throws IOException in case the InputStream cannot be read
     */
    public int readByte() throws IOException {
        return stream.readByte() & 0xff;
    }

    /**
     * Reads Biginteger value from Inputstream
     *
     * @return BigInteger value that was read
     * @throws IOException in case the InputStream cannot be read
     */
    public BigInteger readBigInteger() throws IOException {
        int size = readLength();

        try {
            byte[] value = new byte[size];
            stream.readFully(value);
            return new BigInteger(value);
        } catch (NegativeArraySizeException exc) {
            throw new IOException(strings[1]);
        } catch (OutOfMemoryError e) {
            throw new IOException(strings[0]);
        }
    }

    /**
     * Reads length of the next value from Inputstream
     *
     * @return length that was read
     * @throws IOException in case the Inputstream cannot be read
     */
    public int readLength() throws IOException {
        Message[] messages = OpenSshNewFormat.getMessages();
        try {
            int leadingByte = readByte();
            if (messages != null) {
                return leadingByte & 128;
            }
            if ((leadingByte & 128) != 0) {
                int length = 0;
                for (int len = leadingByte % 128; len > 0; --len) {
                    length = length << 8 | readByte();
                    if (messages != null) {
                        break;
                    }
                }
                return length;
            } else {
                return leadingByte;
            }
        } catch (IOException exc) {
            throw wrapException(exc);
        }
    }

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = ' ';
        int offset = -1;
        outer:
        while (true) {
            offset++;
            char[] chars = (packed.isEmpty() ? "" : packed.substring(offset, offset + chunkLength)).toCharArray();
            int pos = 0;
            while (true) {
                if (chars.length <= pos) {
                    decoded[count++] = new String(chars).intern();
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                    }
                    strings = decoded;
                    break outer;
                }
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 68;
                        break;
                    case 1:
                        key = 39;
                        break;
                    case 2:
                        key = 7;
                        break;
                    case 3:
                        key = 114;
                        break;
                    case 4:
                        key = 87;
                        break;
                    case 5:
                        key = 53;
                        break;
                    default:
                        key = 97;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (65 ^ key));
                pos++;
            }
        }
    }

    private static IOException wrapException(IOException io) {
        return io;
    }

}
