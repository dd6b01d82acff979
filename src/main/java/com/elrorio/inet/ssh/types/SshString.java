package com.elrorio.inet.ssh.types;

import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Checks;
import com.elrorio.util.StreamUtil;
import com.elrorio.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * This class is a {@code string} representation of the
 * ssh-architecture string type. It should not be confused
 * with java's String type.
 */
public final class SshString implements Comparable  {

    private final byte[] bytes;

    /**
     * Constructor accepts a java string which is converted to a byte array and stored in {@link #bytes}.
     * @param value String to be converted to a byte format that will be used in the SSH protocol.
     */
    public SshString(String value) {
        this(value.getBytes());
    }

    /**
     * Constructor accepts a byte array that will be stored in {@link #bytes}.
     * @param value byte array.
     */
    public SshString(byte[] value) {
        this(value, 0, value.length);
    }

    /**
     * Sub-array constructor copies part of a byte array into {@link #bytes}.
     * @param source byte array.
     * @param start offset of the first byte to copy.
     * @param length number of bytes to copy.
     */
    public SshString(byte[] source, int start, int length) {
        bytes = new byte[length];
        System.arraycopy(source, start, bytes, 0, bytes.length);
    }


    public int compareTo(Object object) {
        return toString().compareTo(((SshString) object).toString());
    }


    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SshString)) {
            return false;
        }
        final SshString that = (SshString) object;
        return Arrays.equals(this.bytes, that.bytes);
    }


    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    /**
     * Reads an SSH formatted array of bytes from the input stream.
     * @param stream a source of input.
     * @return a byte array of SSH formatted input bytes.
     * @throws IOException if an I/O error occurs.
     */
    public static byte[] readByteArrayFrom(InputStream stream) throws IOException {
        Checks.checkNotNull(stream);
        return readBytes(SshUint32.readIntFrom(stream), stream);
    }

    /**
     * Reads {@code length} bytes from the stream, growing the buffer as data arrives.
     * @param length number of bytes announced by the length field.
     * @param stream a source of input.
     * @return the bytes read.
     * @throws IOException if the length is out of range or an I/O error occurs.
     */
    private static byte[] readBytes(long length, InputStream stream) throws IOException {
        if (length < 0 || length > Integer.MAX_VALUE) {
            throw new IOException("Invalid string length: " + length);
        }
        int size = (int) length;
        byte[] result = new byte[Math.min(size, 8192)];
        int count = 0;
        while (count < size) {
            if (count == result.length) {
                byte[] larger = new byte[(int) Math.min(size, 2L * result.length)];
                System.arraycopy(result, 0, larger, 0, count);
                result = larger;
            }
            StreamUtil.readFully(result, count, result.length - count, stream);
            count = result.length;
        }
        return result;
    }

    /**
     * Reads an SSH String stored in byte array formatted wrapped in an SShString instance.
     * @param stream a stream of bytes received from the SSH server
     * @return the new SSH String
     * @throws IOException if an I/O error occurs.
     */
    public static SshString readFrom(InputStream stream) throws IOException {
        return new SshString(readByteArrayFrom(stream));
    }

    /**
     * Reads an SSH String and returns it as a java string.
     * @param stream a stream of bytes received from the SSH server
     * @return a java string.
     * @throws IOException if an I/O error occurs.
     */
    public static String readStringFrom(InputStream stream) throws IOException {
        return new String(readByteArrayFrom(stream));
    }

    public static byte[] readValue(InputStream stream) throws IOException {
        return readBytes(SshUint32.readValue(stream), stream);
    }

    /**
     * Returns a java string formatted as SSH text using the specified character set
     * @param stream byte stream of SSH data
     * @param charsetName name of character set used to encode.
     * @return java string.
     * @throws IOException if an I/O error occurs.
     *
     * @see StringUtil#newString(byte[], String)
     */
    public static String readValue(InputStream stream, String charsetName)
        throws IOException
    {
        return StringUtil.newString(readValue(stream), charsetName);
    }

    /**
     * @return a byte array representing the internal state.
     */
    public byte[] toByteArray() {
        return bytes;
    }

    /**
     * @return a java string formatted
     */
    public String toString() {
        return new String(bytes);
    }

    /**
     * @return an java string formatted using the specified character set
     * @throws UnsupportedEncodingException if the specified character set if not supported
     */
    public String toString(String charsetName) throws UnsupportedEncodingException {
        return new String(bytes, charsetName);
    }

    /**
     * Writes bytes to the output stream in an SSH compliant format.
     * @param bytes the bytes to write.
     * @param stream the destination stream.
     * @throws IOException if an I/O error occurs.
     */
    public static void writeByteArrayTo(byte[] bytes, OutputStream stream) throws IOException {
        Checks.checkNotNull(stream);
        SshUint32.writeIntTo(bytes.length, stream);
        stream.write(bytes);
    }

    /**
     * Converts a java string to a SSH formatted byte array and writes it to an output stream.
     * @param text the string to write.
     * @param stream the destination stream.
     * @throws IOException if an I/O error occurs.
     */
    public static void writeStringTo(String text, OutputStream stream) throws IOException {
        writeByteArrayTo(text.getBytes(), stream);
    }

    /**
     * Method forwards the contents of a byte array to writeByteArrayTo(byte[], OutputStream)
     * @param stream the destination stream.
     * @throws IOException if an I/O error occurs.
     */
    public void writeTo(OutputStream stream) throws IOException {
        writeByteArrayTo(bytes, stream);
    }

    public static void writeValue(String value, String charsetName, OutputStream stream)
        throws IOException
    {
        writeValue(StringUtil.getBytes(value, charsetName), stream);
    }

    public static void writeValue(byte[] value, int start, int length, OutputStream stream)
        throws IOException
    {
        SshUint32.writeValue(length, stream);
        stream.write(value, start, length);
    }

    public static void writeValue(byte[] value, OutputStream stream) throws IOException {
        writeValue(value, 0, value.length, stream);
    }

}
