package com.elrorio.inet.ssh.types;

import com.elrorio.util.Checks;
import com.elrorio.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class is a representation of the ssh-architecture
 * name-list type. A {@code name-list} is a {@code string} composed of separated names.
 */
public final class SshNameList implements Comparable {

    private static final String delimiter = "";
    private static final String separator = "";

    private final byte[] encoded;
    private String[] names;

    /**
     * Constructs a {@code SshNameList} from an array of names
     *
     * @param names  A {@code String} array containing the individual names of the {@code name-list}.
     */
    public SshNameList(String[] names) {
        this(names, null);
    }

    /**
     * Constructs a {@code SshNameList} from an array of names and their raw encoded form.
     *
     * @param names    A {@code String} array containing the individual names of the {@code name-list}.
     * @param encoded  The raw bytes the names were read from, or {@code null}.
     */
    private SshNameList(String[] names, byte[] encoded) {
        Checks.checkNotNull(names);
        this.encoded = encoded;
        this.names = names;
    }


    public int compareTo(Object object) {
        return toString().compareTo(((SshNameList) object).toString());
    }


    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SshNameList)) {
            return false;
        }
        final SshNameList that = (SshNameList) object;
        return Arrays.equals(this.names, that.names);
    }

    /**
     * Returns the first common name between the receiver (or <i>this</i> name-list) and {@code that} name-list.
     *
     * @param that    The {@code SshNameList} to be searched.
     * @return The first common name.
     * @throws java.util.NoSuchElementException
     *                If there is no common name.
     */
    public String getFirstCommonNameFrom(SshNameList that) {
        List nameList = Arrays.asList(that.names);
        for (int i = 0; i < names.length; i++) {
            if (nameList.contains(names[i])) {
                return names[i];
            }
        }
        throw new NoSuchElementException(strings[2]);
    }

    /**
     * Returns the individual names of this list as a {@code String} array.
     *
     * @return The individual names of this list as a {@code String} array.
     */
    public String[] getNames() {
        return names.clone();
    }


    public int hashCode() {
        int result = 0;
        for (int i = 0; i < names.length; i++) {
            result = ((result * 39) + names[i].hashCode());
        }
        return result;
    }

    /**
     * Reads the next {@code name-list} value from {@code stream}.
     *
     * @param stream  The SSH compliant data stream containing the {@code name-list} value.
     * @return The {@code name-list} value.
     * @throws IOException  If an I/O error occurs.
     */
    public static SshNameList readFrom(InputStream stream) throws IOException {
        byte[] raw = SshString.readByteArrayFrom(stream);
        String list = new String(raw, strings[0]);
        StringTokenizer nameTokens = new StringTokenizer(list, delimiter);
        String[] names = new String[nameTokens.countTokens()];
        for (int i = 0; i < names.length; i++) {
            names[i] = nameTokens.nextToken();
        }
        return new SshNameList(names, raw);
    }

    /**
     * Reads the next {@code name-list} value from {@code stream} as individual string names.
     *
     * @param stream  The SSH compliant data stream containing the {@code name-list} value.
     * @return The {@code name-list} value as a {@code String} array.
     * @throws IOException  If an I/O error occurs.
     */
    public static String[] readNamesFrom(InputStream stream) throws IOException {
        String list = new String(SshString.readByteArrayFrom(stream), strings[0]);
        StringTokenizer nameTokens = new StringTokenizer(list, delimiter);
        String[] names = new String[nameTokens.countTokens()];
        for (int i = 0; i < names.length; i++) {
            names[i] = nameTokens.nextToken();
        }
        return names;
    }

    /**
     * Reads the next {@code name-list} value from {@code stream} in its raw {@code byte}-array form.
     *
     * @param stream  The SSH compliant data stream containing the {@code name-list} value.
     * @return The {@code name-list} value as a {@code byte} array.
     * @throws IOException  If an I/O error occurs.
     */
    public static byte[] readValue(InputStream stream) throws IOException {
        return SshString.readValue(stream);
    }

    /**
     * Returns {@code names} joined by the separator in {@code byte}-array form.
     *
     * @param names  The names of a name-list.
     * @return {@code names} as a separated {@code byte} array.
     */
    public static byte[] toByteArray(String[] names) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                buf.append(separator);
            }
            buf.append(names[i]);
        }
        return StringUtil.getBytes(buf.toString(), strings[1]);
    }

    /**
     * Returns this name list as a string of names joined by the separator.
     *
     * @return The names of this name list as a string of separated names.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            buf.append(names[i]);
            if (i < (names.length - 1)) {
                buf.append(separator);
            }
        }
        return buf.toString();
    }

    /**
     * Creates a {@code String} from a raw {@code byte}-array value of a {@code name-list}.
     *
     * @param bytes  The raw {@code byte}-array value of a {@code name-list}.
     * @return The raw data as a {@code String}.
     */
    public static String toString(byte[] bytes) {
        return StringUtil.newString(bytes, strings[1]);
    }

    /**
     * Creates a {@code String} array from a raw {@code byte}-array value of a {@code name-list}.
     *
     * @param bytes  The raw {@code byte}-array value of a {@code name-list}.
     * @return The raw data as a {@code String} array.
     */
    public static String[] toStringArray(byte[] bytes) {
        return StringUtil.split(toString(bytes), separator, false);
    }

    /**
     * Writes the {@code String} representation of {@code names} to {@code stream}.
     *
     * @param names   The names to write to {@code stream}.
     * @param stream  The stream on which to write {@code names}.
     * @throws IOException           If an I/O error occurs.
     */
    public static void writeNamesTo(String[] names, OutputStream stream)
        throws IOException
    {
        Checks.checkNotNull(names);
        Checks.checkNotNull(stream);
        SshNameList list = new SshNameList(names);
        SshString.writeByteArrayTo(list.toString().getBytes(strings[0]), stream);
    }

    /**
     * Writes this name-list value to {@code stream}.
     *
     * @param stream  The destination stream for the bytes representing the {@code name-list}.
     * @throws IOException           If an I/O error occurs.
     */
    public void writeTo(OutputStream stream) throws IOException {
        Checks.checkNotNull(stream);
        if (encoded != null) {
            SshString.writeByteArrayTo(encoded, stream);
            return;
        }
        writeNamesTo(names, stream);
    }

    /**
     * Writes {@code data} to {@code stream} as the raw {@code byte} form of a {@code name-list} value.
     *
     * @param data    The raw form of a {@code name-list}.
     * @param stream  The destination stream for {@code data}.
     * @throws IOException  If an I/O error occurs.
     */
    public static void writeValue(byte[] data, OutputStream stream) throws IOException {
        SshString.writeValue(data, stream);
    }

    private static String[] strings;

    static {
        final String string0 = decode("");
        final String string1 = decode("");
        final String string2 = decode("");
        strings = new String[] {
            string0, string1, string2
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
                    key = 60;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
