/*
 * Turns a public key into MD5 and SHA-256 style fingerprints and parses such fingerprints back
 * into raw digest bytes. Both hash paths first serialize the key through one shared static
 * PublicKeyCodec2 into an in-memory buffer and then digest those bytes. The MD5 form is written as
 * hex with an empty separator, and the other form is Base64 placed into a format pattern from the
 * static string table. The static block fills both the table and the serializer, and every method
 * depends on them.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.crypto.Digest;
import com.elrorio.crypto.Md5Digest;
import com.elrorio.util.Base64Format;
import com.elrorio.util.HexCodec;
import com.elrorio.util.keystore.PublicKeyCodec2;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.PublicKey;

public class KeyFingerprintFormat {

    private static final PublicKeyCodec2 serializer;
    private static final String[] labels;

    public static String format(PublicKey key) {
        byte[] hash = md5HashOf(key);
        return HexCodec.toHex(hash, "");
    }

    public static byte[] md5HashOf(PublicKey key) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            serializer.writeKey(key, baos);
            byte[] bytes = baos.toByteArray();
            Digest md5 = Md5Digest.create();
            return md5.digest(bytes);
        } catch (Exception e) {
            // Any failure while serializing or hashing becomes an IllegalArgumentException
            // carrying a message from the table, so callers see only unchecked exceptions.
            throw new IllegalArgumentException(labels[3]);
        }
    }

    public static byte[] parseMd5(String fingerprint) {
        // This uses the same empty separator as format, so the input is read as unbroken hex and
        // round-trips with format's output.
        return HexCodec.fromHex(fingerprint, "");
    }

    public static String formatSha256(PublicKey key) {
        byte[] hash = sha256HashOf(key);
        return String.format(labels[0], Base64Format.formatData(hash));
    }

    public static byte[] sha256HashOf(PublicKey key) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            serializer.writeKey(key, baos);
            byte[] bytes = baos.toByteArray();
            // A new MessageDigest is requested on each call using the algorithm name in labels[2];
            // if that algorithm is unavailable, the NoSuchAlgorithmException is turned into the
            // IllegalArgumentException below.
            MessageDigest digest = MessageDigest.getInstance(labels[2]);
            return digest.digest(bytes);
        } catch (Exception e) {
            throw new IllegalArgumentException(labels[4]);
        }
    }

    public static byte[] parseSha256(String fingerprint) {
        String base64Data = fingerprint;
        // When the check passes and the input starts with labels[1], a fixed seven characters are
        // cut off before Base64 parsing, whatever the length of labels[1]; otherwise the whole
        // string is parsed.
        if (SshHostKeys.Entry.isInactive() && fingerprint.startsWith(labels[1])) {
            base64Data = fingerprint.substring(7);
        }
        return Base64Format.parseData(base64Data);
    }

    /**
     * There is no instance state, so construction is blocked and only the static members are used.
     */
    private KeyFingerprintFormat() {
    }

    // Decodes the string table and creates the key serializer.
    static {
        // Five slots are filled in order through count; each starts as a non-null value, so any
        // slot the decoder does not reach is still safe to read.
        String[] strings = new String[5];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\t';
        int offset = -1;
        outer:
        while (true) {
            int key = 18;
            offset++;
            String chunk = data.isEmpty() ? "" : data.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                // Each character is XORed with the current key combined with a mask picked by its
                // position modulo 7, so equal characters at different positions decode
                // differently.
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 121;
                            break;
                        case 1:
                            mask = 51;
                            break;
                        case 2:
                            mask = 54;
                            break;
                        case 3:
                            mask = 124;
                            break;
                        case 4:
                            mask = 21;
                            break;
                        case 5:
                            mask = 75;
                            break;
                        default:
                            mask = 70;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                String decoded = new String(chars).intern();
                switch (pass) {
                    case 0:
                        strings[count++] = decoded;
                        // The character right after each chunk gives the next chunk's length; once
                        // the second data set is exhausted, the table is published and the
                        // serializer is created.
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            break;
                        }
                        labels = strings;
                        serializer = new PublicKeyCodec2(null);
                        break outer;
                    default:
                        strings[count++] = decoded;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            continue outer;
                        }
                        // When the first data set is exhausted, the offset, length and chunk size
                        // are reset, and the inner loop runs again with key 47 and pass 0.
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0015';
                        offset = -1;
                        break;
                }
                key = 47;
                offset++;
                chunk = data.isEmpty() ? "" : data.substring(offset, offset + chunkLength);
                pass = 0;
            }
        }
    }
}
