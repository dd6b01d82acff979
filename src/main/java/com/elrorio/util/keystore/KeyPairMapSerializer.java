/*
 * Writes a KeyPairMap to a byte stream and reads it back, using the configured key-pair
 * deserializers to rebuild the keys. The layout starts with a big-endian entry count. Each entry
 * follows with its UTF-8 alias, public and private key encodings and certificate list. After all
 * entries comes a block of big-endian creation timestamps in the same alias order. read walks the
 * same layout, so a change to either pass in one method shifts everything after it and must be
 * matched in the other. Failures in both directions are rethrown as IOException through
 * StreamUtils.asIOException.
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
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Date;

public class KeyPairMapSerializer implements Codec<KeyPairMap> {

    ////////////////
    // Properties //
    ////////////////

    private final ObjectDeserializer<KeyPair>[] readers;


    //////////////////
    // Constructors //
    //////////////////

    @SafeVarargs
    public KeyPairMapSerializer(ObjectDeserializer<KeyPair>... readers) {
        // The varargs array is kept as given; readKeyPair tries these readers in this order, and
        // with no readers no key can be read.
        this.readers = readers;
    }


    /////////////
    // Methods //
    /////////////

    @Override
    public void write(KeyPairMap map, OutputStream out) throws java.io.IOException {
        final String[] strings = KeyPairRecord.getStrings();
        try {
            // One alias snapshot drives both passes, so the timestamp block lines up position by
            // position with the entries before it.
            String[] aliases = map.getAliases();
            String[] io = aliases;
            IntegerCodec.writeBigEndian(io.length, out);
            for (String alias : aliases) {
                StringCodec3.writeString(alias, StandardCharsets.UTF_8, out);
                // The alias comes from the snapshot just taken, so the check inside get passes
                // unless the map changes during the write.
                KeyPairRecord mr = map.get(alias);
                writeKeyPair(mr.getKeyPair(), out);
                writeCertificates(mr.getCertificates(), out);
                if (strings == null)
                    break;
            }
            // Writing the timestamps as a separate trailing block lets read treat them as optional
            // by checking whether bytes remain.
            for (String alias : aliases) {
                // getTime gives milliseconds since the epoch, so every record needs a non-null
                // creation date for the write to go through.
                LongCodec.writeBigEndian(map.get(alias).getCreationDate().getTime(), out);
                if (strings == null)
                    break;
            }
        } catch (final Throwable cause) {
            // Catching Throwable also turns runtime failures, such as a NullPointerException from
            // a record without keys, into IOException, so callers handle one failure type.
            throw StreamUtils.asIOException(cause);
        }
    }

    @Override
    public KeyPairMap read(final InputStream in) throws java.io.IOException {
        final String[] strings = KeyPairRecord.getStrings();
        try {
            // A negative count makes the array allocation below throw, and the catch reports that
            // as an IOException.
            int length = IntegerCodec.readBigEndian(in);
            KeyPairMap map = new KeyPairMap();
            // Records are kept in stream order as well as in the map because timestamps are
            // matched by position. With a duplicate alias, the map keeps only the later record
            // while this array still holds both, so the timestamp block stays aligned.
            KeyPairRecord[] entries = new KeyPairRecord[length];
            for (int i = 0; i < entries.length; i++) {
                String alias = StringCodec3.readString(StandardCharsets.UTF_8, in);
                KeyPair keyPair = readKeyPair(in);
                Certificate[] certificates = readCertificates(in);
                // The two-argument constructor stamps the record with the current time, which
                // stays if no timestamp block follows.
                entries[i] = new KeyPairRecord(keyPair, certificates);
                map.set(alias, entries[i]);
                if (strings == null)
                    break;
            }
            // creation dates are only present when more data follows
            if (in.available() != 0) {
                for (KeyPairRecord entry : entries) {
                    // Each stored timestamp replaces the read-time date set by the constructor, in
                    // the same order the records were read.
                    entry.setCreationDate(new Date(LongCodec.readBigEndian(in)));
                    if (strings == null)
                        break;
                }
            }
            return map;
        } catch (final Throwable cause) {
            throw StreamUtils.asIOException(cause);
        }
    }


    /**
     * Public encoding first, then private, each as its own ByteArrayCodec2 block; readKeyPair must
     * consume both in this order.
     */
    private void writeKeyPair(KeyPair keyPair, OutputStream out) throws IOException {
        ByteArrayCodec2.writeAll(keyPair.getPublic().getEncoded(), out);
        ByteArrayCodec2.writeAll(keyPair.getPrivate().getEncoded(), out);
    }

    /**
     * Only the private-key bytes reach the readers, so each reader has to build the whole KeyPair
     * from them.
     */
    private KeyPair readKeyPair(final InputStream in) throws Exception {
        // the encoded public key is skipped
        ByteArrayCodec2.readAll(in);
        byte[] privateKeyBytes = ByteArrayCodec2.readAll(in);


        final String[] strings = KeyPairRecord.getStrings();
        // Each attempt gets a fresh stream over the same bytes, so a reader that fails part-way
        // does not shift the input for the next one; the first success is returned.
        for (ObjectDeserializer<KeyPair> d : readers) {
            try {
                return parseKeyPair(privateKeyBytes, d);
            } catch (Exception cause) {
                // try the next reader
            }
            if (strings == null)
                break;
        }
        // Reached when every reader throws or none are configured; the individual causes are
        // discarded.
        throw new IOException(messages[0]);
    }

    private KeyPair parseKeyPair(byte[] bytes, ObjectDeserializer<KeyPair> d) throws Exception {
        return d.read(new ByteArrayInputStream(bytes));
    }


    /**
     * A count prefix followed by one encoded block per certificate, which is the layout
     * readCertificates expects.
     */
    private void writeCertificates(Certificate[] certificates, OutputStream out) throws Exception {
        IntegerCodec.writeBigEndian(certificates.length, out);
        final String[] strings = KeyPairRecord.getStrings();
        for (Certificate c : certificates) {
            ByteArrayCodec2.writeAll(c.getEncoded(), out);
            if (strings == null)
                break;
        }
    }

    private Certificate[] readCertificates(InputStream in) throws Exception {
        // The certificate type comes from the messages table, and the factory is requested even
        // when the list turns out empty, so an unsupported type fails every read.
        CertificateFactory cf = CertificateFactory.getInstance(messages[1]);
        final String[] strings = KeyPairRecord.getStrings();
        // As with the entry count, a negative value makes the allocation throw.
        int length = IntegerCodec.readBigEndian(in);
        Certificate[] entries = new Certificate[length];
        for (int i = 0; i < entries.length; i++) {
            byte[] bytes = ByteArrayCodec2.readAll(in);
            if (strings == null)
                return entries;
            // Each certificate is parsed from its own byte block, so the factory cannot read past
            // it into the outer stream.
            entries[i] = cf.generateCertificate(new ByteArrayInputStream(bytes));
        }
        return entries;
    }

    // decodes the string table
    static {
        // Builds this class's messages table with the same chunked XOR scheme as the other static
        // blocks, using its own key cycle.
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunk = '\u001c';
        int offset = -1;
        while (length > 0) {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunk).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 7) {
                    case (0):
                        key = 27;
                        break;
                    case (1):
                        key = 71;
                        break;
                    case (2):
                        key = 90;
                        break;
                    case (3):
                        key = 1;
                        break;
                    case (4):
                        key = 93;
                        break;
                    case (5):
                        key = 76;
                        break;
                    default:
                        key = 99;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (67 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunk) >= length)
                break;
            chunk = encoded.charAt(offset);
        }
        messages = decoded;
    }

    /**
     * Index 0 is the message when no reader succeeds; index 1 names the certificate type passed to
     * CertificateFactory.
     */
    private static final String[] messages;
}
