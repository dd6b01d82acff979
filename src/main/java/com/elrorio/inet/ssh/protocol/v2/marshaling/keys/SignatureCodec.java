/*
 * Encodes a signature as an outer byte string whose contents are an ASCII identifier followed by a
 * body in an identifier-specific format. A map filled by the constructor or set chooses the body
 * codec for each identifier. Read unwraps the outer string into an in-memory stream before
 * parsing, and write builds identifier and body in a ByteQueue so the outer string is emitted in
 * one piece. An identifier without an entry makes both read and write fail with an IOException.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.stream.ArrayInputStream;
import com.elrorio.util.stream.ByteQueue;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SignatureCodec implements Codec<Signature> {
    /**
     * Keyed by the entry's identifier, and an entry set later for the same identifier replaces the
     * earlier one.
     */
    private final Map<String, SignatureCodec$Entry> entries;
    private static final String[] strings;

    // Decodes the class's string constants.
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u0018';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = (encoded.isEmpty() ? "" : encoded.substring(offset, offset + partLength)).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 54;
                        break;
                    case 1:
                        key = 24;
                        break;
                    case 2:
                        key = 9;
                        break;
                    case 3:
                        key = 53;
                        break;
                    case 4:
                        key = 105;
                        break;
                    case 5:
                        key = 8;
                        break;
                    default:
                        key = 73;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (99 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < encodedLength) {
                partLength = encoded.charAt(offset);
                continue;
            }
            strings = decoded;
            break;
        }
    }

    public SignatureCodec(SignatureCodec$Entry... newEntries) {
        entries = new HashMap<String, SignatureCodec$Entry>();
        set(newEntries);
    }

    /**
     * Entries are put in argument order, so of two sharing an identifier the later wins. It
     * returns this, which lets SignatureCodecs.init hand back the same codec it filled.
     */
    public SignatureCodec set(SignatureCodec$Entry... newEntries) {
        for (SignatureCodec$Entry entry : newEntries) {
            entries.put(entry.identifier, entry);
        }
        return this;
    }

    @Override
    public Signature read(InputStream is) throws IOException {
        byte[] blob = StringCodec.readValue(is);
        // Parsing from the blob's own stream keeps a body codec from reading past the outer string
        // into is.
        ArrayInputStream entryIs = new ArrayInputStream(blob);
        String identifier = StringCodec.readUsAsciiValue(entryIs);
        // An unknown identifier fails here with IOException before any body bytes are read.
        SignatureCodec$Entry entry = entryFor(identifier);
        return entry.codec.read(identifier, entryIs);
    }

    @Override
    public void write(Signature signature, OutputStream os) throws IOException {
        SignatureCodec$Entry entry = entryFor(signature.identifier);
        // The outer string needs its total length first, so identifier and body are gathered in a
        // buffer before anything reaches os.
        ByteQueue bq = new ByteQueue();
        StringCodec.writeUsAsciiValue(signature.identifier, bq);
        entry.codec.write(signature, bq);
        // Passing 0 and size() writes only the filled part of the buffer's array.
        StringCodec.writeValue(bq.getBuffer(), 0, bq.size(), os);
    }

    @Override
    public String toString() {
        return strings[0] + entries + '}';
    }

    /**
     * Shared by read and write, it formats a class constant with the identifier, which on read is
     * whatever string arrived on the stream.
     */
    private SignatureCodec$Entry entryFor(String identifier) throws IOException {
        SignatureCodec$Entry entry = entries.get(identifier);
        if (entry == null) {
            throw new IOException(String.format(strings[1], identifier));
        }
        return entry;
    }
}
