/*
 * Reads and writes SSH string fields: raw bytes go through ByteArrayCodec2, and text goes through
 * StringCodec3 with US-ASCII or UTF-8 fixed per method. It also holds a static, process-wide
 * shared-string array that MpintCodec and NameListCodec read to choose their encoding and that
 * NameListCodec.format may install.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import com.elrorio.util.codec.ByteArrayCodec2;
import com.elrorio.util.codec.StringCodec3;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class StringCodec {

    public static byte[] readValue(InputStream in) throws IOException {
        return ByteArrayCodec2.readAll(in);
    }

    public static void writeValue(byte[] value, int offset, int length, OutputStream out) throws IOException {
        ByteArrayCodec2.writeRange(value, offset, length, out);
    }

    public static void writeValue(byte[] value, OutputStream out) throws IOException {
        ByteArrayCodec2.writeAll(value, out);
    }

    public static String readUsAsciiValue(InputStream in) throws IOException {
        return StringCodec3.readString(StandardCharsets.US_ASCII, in);
    }

    public static void writeUsAsciiValue(String value, OutputStream out) throws IOException {
        StringCodec3.writeString(value, StandardCharsets.US_ASCII, out);
    }

    public static String readUtf8Value(InputStream in) throws IOException {
        return StringCodec3.readString(StandardCharsets.UTF_8, in);
    }

    public static void writeUtf8Value(String value, OutputStream out) throws IOException {
        StringCodec3.writeString(value, StandardCharsets.UTF_8, out);
    }

    /**
     * Stays null until setSharedStrings is called; null versus non-null is the state the other
     * codecs branch on.
     */
    private static String[] sharedStrings;

    static {
        if (getSharedStrings() != null) {
            setSharedStrings(new String[3]);
        }
    }

    public static void setSharedStrings(String[] strings) {
        // The caller's array itself is kept, so later changes to its elements show through
        // getSharedStrings.
        sharedStrings = strings;
    }

    public static String[] getSharedStrings() {
        return sharedStrings;
    }

    private StringCodec() {
    }
}
