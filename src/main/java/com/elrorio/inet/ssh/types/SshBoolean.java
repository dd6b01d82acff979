package com.elrorio.inet.ssh.types;

import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is a representation of the ssh-architecture boolean
 * type. It can be either {@link #TRUE} or {@link #FALSE}.
 */
public final class SshBoolean {

    /** This constant represents {@code true} as an SshBoolean. */
    public static final SshBoolean TRUE = new SshBoolean(true);

    /** This constant represents {@code false} as an SshBoolean. */
    public static final SshBoolean FALSE = new SshBoolean(false);

    /** Number of bytes expected to contain a boolean value. */
    public static final int LENGTH = 1;

    private final boolean value;

    public SshBoolean(boolean value) {
        this.value = value;
    }

    /**
     * @return The value as a {@code boolean} rather than an SshBoolean instance.
     */
    public boolean booleanValue() {
        return value;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SshBoolean)) {
            return false;
        }
        final SshBoolean that = (SshBoolean) object;
        return (this.value == that.value);
    }

    public int hashCode() {
        return value ? 1 : 0;
    }

    /**
     * Reads the next byte from the {@code InputStream} and interprets it as a boolean value.
     *
     * @param stream The {@code InputStream} contain a boolean value in SSH primitive form.
     *
     * @return The expected boolean value as a {@code boolean} value
     *
     * @throws IOException           if an I/O error occurs
     */
    public static boolean readBooleanFrom(InputStream stream) throws IOException {
        Checks.checkNotNull(stream);
        return ReadUtil.read(stream) != 0;
    }

    /**
     * Reads the next byte from the InputStream and returns the matching SshBoolean.
     * @param input The stream contain a boolean value in SSH primitive form.
     *
     * @return The expected boolean value as an SshBoolean
     *
     * @throws IOException           if an I/O error occurs
     */
    public static SshBoolean readFrom(InputStream input) throws IOException {
        return (readBooleanFrom(input) ? TRUE : FALSE);
    }

    /**
     * Reads the next boolean value from {@code stream}.
     *
     * @param stream The SSH compliant data stream containing a boolean value.
     *
     * @return The boolean value.
     *
     * @throws IOException  If an I/O error occurs.
     */
    public static boolean readValue(InputStream stream) throws IOException {
        return SshByte.readValue(stream) != 0;
    }

    public String toString() {
        return value ? strings[1] : strings[0];
    }

    /**
     * Writes {@code value} to {@code stream} in term of SSH primitives.
     *
     * @param value  The boolean value to write to {@code stream}.
     * @param stream The destination stream for the bytes representing {@code value}.
     *
     * @throws IOException           If an I/O error occurs
     */
    public static void writeBooleanTo(boolean value, OutputStream stream) throws IOException {
        Checks.checkNotNull(stream);
        stream.write(value ? 1 : 0);
    }

    /**
     * Writes this boolean value to {@code output}.
     */
    public void writeTo(OutputStream output) throws IOException {
        writeBooleanTo(value, output);
    }

    /**
     * Writes {@code value} to {@code stream} in term of SSH primitives.
     *
     * @param value  The boolean value to write to {@code stream}.
     * @param stream The destination stream for the bytes representing {@code value}.
     *
     * @throws IOException  If an I/O error occurs.
     */
    public static void writeValue(boolean value, OutputStream stream) throws IOException {
        SshByte.writeValue(value ? 1 : 0, stream);
    }

    private static String[] strings;

    static {
        final String string0 = decode("");
        final String string1 = decode("");
        strings = new String[] {
            string0, string1
        };
    }

    /**
     * Reverses the XOR masking applied to the stored strings.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
