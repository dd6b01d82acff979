/*
 * Reads SSH-style binary fields from a stream: 32-bit big-endian ints, byte strings prefixed by
 * their length, ASCII strings, and multi-precision integers prefixed by their bit length. Every
 * read consumes bytes from the one wrapped stream, so callers must read fields in the order the
 * data lays them out. Bad length prefixes that cause allocation failures are reported as
 * IOException, using messages from the errorMessages table.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.util.Checks;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class DataReader {

    private final DataInputStream input;

    /**
     * Messages for IOException: index 0 for bad string lengths and memory exhaustion, index 1 for
     * a negative mpint size.
     */
    private static final String[] errorMessages;

    static {
        // decodes the string table
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = ' ';
        int offset = -1;
        // Each chunk's length is taken from the char just before it, and every char is XORed with
        // a key that cycles with its position k % 7.
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 56;
                        break;
                    case 2:
                        mask = 66;
                        break;
                    case 3:
                        mask = 72;
                        break;
                    case 4:
                        mask = 119;
                        break;
                    case 5:
                        mask = 19;
                        break;
                    default:
                        mask = 31;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (89 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        errorMessages = decoded;
    }

    public DataReader(InputStream stream) {
        Checks.checkNotNull(stream);

        // DataInputStream reads ints big-endian, which matches the length prefixes this class
        // parses.
        this.input = new DataInputStream(stream);
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    public byte[] readStringAsByteArray() throws IOException {
        try {
            // A negative length prefix raises NegativeArraySizeException and a huge one may raise
            // OutOfMemoryError; both become IOException below, while a short stream makes
            // readFully throw EOFException.
            byte[] bytes = new byte[input.readInt()];

            input.readFully(bytes);

            return bytes;

        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessages[0]);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessages[0]);
        }
    }

    public String readString() throws IOException {
        return new String(readStringAsByteArray(), StandardCharsets.US_ASCII);
    }

    public BigInteger readMpint() throws IOException {
        int bitLength = readInt();
        boolean flag = SSHComFormat.isInactive();
        // Rounds bits up to whole bytes: 9 bits gives 2 bytes, while a prefix of -16 gives -1 and
        // reaches the NegativeArraySizeException handler.
        int byteLength = (bitLength + 7) / 8;
        boolean flag_1 = flag;
        if (byteLength == 0 && !flag_1) {
            return new BigInteger(new byte[1]);
        }

        try {
            byte[] bytes = new byte[byteLength];

            input.readFully(bytes);

            // Without ensurePositive, a leading high bit would make the two's-complement value
            // negative.
            return new BigInteger(ensurePositive(bytes));

        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessages[1]);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessages[0]);
        }
    }

    private byte[] ensurePositive(byte[] bytes) {
        boolean flag = SSHComFormat.isActive();
        boolean flag_1 = flag;
        // The bytes are returned unchanged when the flag is false, the array is empty, or its
        // first byte is non-negative.
        if (!flag_1 || bytes.length < 1 || (!flag_1 || bytes[0] >= 0)) {
            return bytes;
        }

        // prepend a zero byte so the value is read as non-negative
        byte[] buf = new byte[bytes.length + 1];

        // For example, {0x80} would read as -128, but copied after a zero byte as {0x00, 0x80} it
        // reads as 128.
        System.arraycopy(bytes, 0, buf, 1, bytes.length);

        return buf;
    }
}
