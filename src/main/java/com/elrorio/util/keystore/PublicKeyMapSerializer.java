/*
 * Encodes a PublicKeyMap to a byte stream and decodes it back. The layout is a big-endian alias
 * count, then one UTF-8 alias and its encoded key bytes per entry, then a trailing section of
 * big-endian creation times in the same alias order. Reading hands each key's bytes to the
 * configured readers in turn and keeps the first key one of them parses. Both directions close the
 * stream when they finish and rethrow any failure through StreamUtils.asIOException.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.StreamUtils;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.ObjectDeserializer;
import com.elrorio.util.codec.ByteArrayCodec2;
import com.elrorio.util.codec.IntegerCodec;
import com.elrorio.util.codec.LongCodec;
import com.elrorio.util.codec.StringCodec3;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Date;

public class PublicKeyMapSerializer implements Codec<PublicKeyMap> {

    /**
     * Tried in array order for every key; with an empty array, any map with at least one entry
     * fails to read.
     */
    private final ObjectDeserializer<PublicKey>[] keyReaders;
    /**
     * Message of the IOException raised when no reader can parse an entry's key bytes.
     */
    private static final String errorMessage;

    // Decodes the obfuscated message.
    static {
        char[] chars = "".toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 125;
                    break;
                case 3:
                    mask = 68;
                    break;
                case 4:
                    mask = 16;
                    break;
                case 5:
                    mask = 102;
                    break;
                default:
                    mask = 79;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (116 ^ mask));
        }
        errorMessage = new String(chars).intern();
    }

    @SafeVarargs
    public PublicKeyMapSerializer(ObjectDeserializer<PublicKey>... keyReaders) {
        this.keyReaders = keyReaders;
    }

    @Override
    public void write(PublicKeyMap object, OutputStream stream) throws IOException {
        try {
            String[] aliases = object.getAliases();
            // The count comes first so read can size its records array before parsing any entries.
            IntegerCodec.writeBigEndian(aliases.length, stream);

            for (String alias : aliases) {
                StringCodec3.writeString(alias, StandardCharsets.UTF_8, stream);
                ByteArrayCodec2.writeAll(object.get(alias).getKey().getEncoded(), stream);
            }

            // Dates go in a separate pass after all keys, in the same alias order, so read can
            // match them to records by index.
            for (String alias : aliases) {
                PublicKeyRecord record = object.get(alias);
                LongCodec.writeBigEndian(record.getCreationDate().getTime(), stream);
            }
        } catch (Throwable t) {
            throw StreamUtils.asIOException(t);
        } finally {
            // The stream is closed even on success, so callers cannot append anything after the
            // map.
            StreamUtils.closeQuietly(stream);
        }
    }

    @Override
    public PublicKeyMap read(InputStream stream) throws IOException {
        try {
            // A negative count makes the array allocation below throw, and the catch turns that
            // into an IOException.
            int count = IntegerCodec.readBigEndian(stream);
            PublicKeyMap map = new PublicKeyMap();
            PublicKeyRecord[] records = new PublicKeyRecord[count];

            for (int i = 0; i < count; i++) {
                String alias = StringCodec3.readString(StandardCharsets.UTF_8, stream);
                PublicKey pub = readPublicKey(stream);
                records[i] = new PublicKeyRecord(pub);

                map.set(alias, records[i]);
            }

            // When the stream reports no remaining bytes, the date section is skipped and records
            // keep the date their constructor gave them.
            if (stream.available() == 0) {
                return map;
            }

            for (PublicKeyRecord record : records) {
                long dateTime = LongCodec.readBigEndian(stream);
                record.setCreationDate(new Date(dateTime));
            }

            return map;
        } catch (Throwable t) {
            throw StreamUtils.asIOException(t);
        } finally {
            StreamUtils.closeQuietly(stream);
        }
    }

    private PublicKey readPublicKey(InputStream stream) throws IOException {
        byte[] bytes = ByteArrayCodec2.readAll(stream);

        // Each reader gets a fresh ByteArrayInputStream over the same bytes, so a failed attempt
        // consumes nothing the next reader needs.
        for (ObjectDeserializer<PublicKey> keyReader : keyReaders) {
            try {
                return parseKey(bytes, keyReader);
            } catch (Exception ignored) {
                // try the next reader
            }
        }

        // Reached only when every reader threw or none were configured.
        throw new IOException(errorMessage);
    }

    private PublicKey parseKey(byte[] bytes, ObjectDeserializer<PublicKey> keyReader) throws IOException {
        return keyReader.read(new ByteArrayInputStream(bytes));
    }
}
