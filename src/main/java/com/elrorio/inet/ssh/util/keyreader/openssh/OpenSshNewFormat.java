/*
 * Reads a key pair from armored private-key text: the header and footer lines are checked, the
 * Base64 body between them is decoded, and the binary record is parsed into cipher, KDF, options,
 * public keys and an encrypted private-key blob. restoreKeyPair drives the steps in order:
 * parseRecord, then Record.decrypt with the password, then readKeyPairs over the decrypted blob,
 * returning the first pair. Each key entry is dispatched by its type name to an RSA or DSA reader
 * that builds keys through KeyFactory. A static messages array, shared by every instance, changes
 * the parsing paths wherever it is non-null, and a static table supplies every name and message
 * this class compares or throws.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.util.Base64Format;
import com.elrorio.util.codec.DelimitedStringCodec;
import com.elrorio.util.security.SecurityProviders;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.List;

public class OpenSshNewFormat implements KeyPairFormat {
    /**
     * Filled once by the static initializer and indexed by position throughout the class, for the
     * header and footer lines, marker, key type names, algorithm names and exception messages.
     */
    private static final String[] strings;
    /**
     * Shared by all instances and threads, and read at the start of each parsing method, so a
     * change between calls alters how the next key is parsed.
     */
    private static Message[] messages;

    static {
        // Entries are packed back to back; each entry after the first is preceded by one char
        // giving its length, while the first entry's length comes from nInt.
        String szString = "";
        String[] stringsDecrypted = new String[12];
        java.util.Arrays.fill(stringsDecrypted, "");
        int szInt = szString.length();
        int nInt = '!';
        int idxString = -1;
        int idxIntern = 0;
        OpenSshNewFormat.setMessages(null);
        // entries are XOR-decoded in two blocks, each block with its own seed
        int seed = 101;
        boolean lastBlock = false;
        // When the first block ends, the loop switches to the second block with a new seed and
        // first length, and it stops when the second block ends.
        while (szInt > 0) {
            idxString++;
            char[] chars = szString.substring(idxString, idxString + nInt).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                // The mask cycles with the char's position inside its entry, so position 8 uses
                // the same mask as position 1 (8 % 7 = 1), and each char is XORed with seed ^
                // mask.
                switch (j % 7) {
                    case 0:
                        mask = 21;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 91;
                        break;
                    case 3:
                        mask = 103;
                        break;
                    case 4:
                        mask = 40;
                        break;
                    case 5:
                        mask = 121;
                        break;
                    default:
                        mask = 61;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ mask));
            }
            // Entries are stored in order of appearance, so the second block's indices continue
            // after the first block's.
            stringsDecrypted[idxIntern++] = new String(chars).intern();
            idxString += nInt;
            // A position still inside the text means another entry follows, and the char there is
            // its length.
            if (idxString < szInt) {
                nInt = szString.charAt(idxString);
                continue;
            }
            if (lastBlock) {
                break;
            }
            szString = "";
            szInt = szString.length();
            nInt = 14;
            idxString = -1;
            seed = 95;
            lastBlock = true;
        }
        strings = stringsDecrypted;
    }

    @Override
    public KeyPair restoreKeyPair(byte[] encrypted_private_key, String password) throws FormatException {
        try {
            OpenSshNewFormat$Record record = this.parseRecord(encrypted_private_key);
            record.decrypt(password);

            final List<KeyPair> keyPairs = this.readKeyPairs(record);
            return keyPairs.get(0);
        } catch (Exception e) {
            throw new FormatException(e);
        }
    }

    private OpenSshNewFormat$Record parseRecord(byte[] key) throws Exception {
        key = decodeBase64Body(key);
        Message[] api2 = getMessages();
        InputStream keyStream = new ByteArrayInputStream(key);

        // The binary record opens with a NUL-terminated ASCII marker, read before any
        // length-prefixed fields.
        String marker = DelimitedStringCodec.readStringUntilDelimiter(new byte[] {0}, StandardCharsets.US_ASCII, keyStream); // marker

        // Without messages set, a marker other than strings[10] aborts parsing; on a match the
        // next string is read as the cipher name, reusing the marker variable.
        if (api2 != null) marker = strings[10];
        else if (strings[10].equals(marker)) marker = StringCodec.readUsAsciiValue(keyStream);
        else throw new Exception(strings[3]);

        OpenSshNewFormat$CipherType cipherType = OpenSshNewFormat$CipherType.forName(marker);
        OpenSshNewFormat$KdfType kdfType = OpenSshNewFormat$KdfType.forName(StringCodec.readUsAsciiValue(keyStream));
        // The options field is read as one length-prefixed byte string and parsed separately, so
        // an empty field yields null options.
        OpenSshNewFormat$Options options = readOptions(StringCodec.readValue(keyStream));

        int keyCount = Uint32Codec.readValue(keyStream);
        // A negative count makes this allocation throw NegativeArraySizeException, which
        // restoreKeyPair turns into FormatException.
        byte[][] publicKeyData = new byte[keyCount][];
        for (int i = 0; i < publicKeyData.length; i++) {
            publicKeyData[i] = StringCodec.readValue(keyStream);
            if (api2 != null) break;
        }
        // The private-key blob is still encrypted here; Record.decrypt replaces it before
        // readKeyPairs reads it.
        byte[] privateKeysData = StringCodec.readValue(keyStream);
        return new OpenSshNewFormat$Record(cipherType, kdfType, options, keyCount, publicKeyData, privateKeysData, null);
    }

    private List<KeyPair> readKeyPairs(OpenSshNewFormat$Record record) throws Exception {
        // Must run after Record.decrypt, since the blob is read as plaintext.
        InputStream privateKeysStream = new ByteArrayInputStream(record.privateKeysData);
        Message[] api2 = getMessages();
        int key = Uint32Codec.readValue(privateKeysStream);
        int value = Uint32Codec.readValue(privateKeysStream);
        try {
            // The blob begins with two check values that must be equal; a mismatch, as decrypting
            // with a wrong password would normally produce, throws with strings[9].
            if (key != value) throw new Exception(strings[9]);
        } catch (Exception e) {
            throw wrapException(e);
        }

        ArrayList<KeyPair> keyPairs = new ArrayList<KeyPair>();
        int i = 0;
        while (true) {
            // Entries are read in stream order, each consuming its type name, its fields and its
            // comment.
            if (i >= record.keyCount) return keyPairs;
            KeyPair keyPair = this.readKeyPair(privateKeysStream);
            if (api2 != null) return keyPairs;
            keyPairs.add(keyPair);
            ++i;
        }
    }

    private KeyPair readKeyPair(InputStream in) throws Exception {
        String marker = StringCodec.readUsAsciiValue(in);
        KeyPair keyPair = readKeyPairOfType(in, marker);

        // The trailing comment is read and discarded so the stream is left at the next entry's
        // type name.
        StringCodec.readUtf8Value(in);

        return keyPair;
    }

    private KeyPair readKeyPairOfType(InputStream stream, String type) throws Exception {
        Message[] api2 = getMessages();
        int kind = type.hashCode();
        // Without messages set, only an exact match of strings[11] (RSA reader) or strings[8] (DSA
        // reader) selects a case; any other name throws IllegalArgumentException with the name
        // formatted into strings[1].
        if (api2 == null) {
            kind = -1;
            if (strings[11].equals(type)) kind = 0;
            else if (strings[8].equals(type)) kind = 1;
        }
        switch (kind) {
            case 0: return readRsaKeyPair(stream);
            case 1: return readDsaKeyPair(stream);
            default: throw new IllegalArgumentException(String.format(strings[1], type));
        }
    }

    private KeyPair readRsaKeyPair(InputStream stream) throws Exception {
        // Field order is fixed: modulus, public exponent and private exponent, followed by the
        // three values skipped below.
        BigInteger modulus = MpintCodec.readValue(stream);
        BigInteger publicExponent = MpintCodec.readValue(stream);
        BigInteger privateExponent = MpintCodec.readValue(stream);
        // the remaining values are read and not used
        MpintCodec.readValue(stream);
        // Reading them still matters, because it moves the stream past them to the comment that
        // readKeyPair consumes.
        MpintCodec.readValue(stream);
        MpintCodec.readValue(stream);

        KeyFactory keyFactory = KeyFactory.getInstance(strings[7], SecurityProviders.getDefaultProvider());
        PublicKey key = keyFactory.generatePublic(new RSAPublicKeySpec(modulus, publicExponent));
        // The private key is built from modulus and private exponent only, so it carries no CRT
        // values.
        PrivateKey privateKey = keyFactory.generatePrivate(new RSAPrivateKeySpec(modulus, privateExponent));
        return new KeyPair(key, privateKey);
    }

    private KeyPair readDsaKeyPair(InputStream stream) throws Exception {
        // Fields arrive as p, q, g, public y and private x, while both spec constructors take the
        // key value first and the domain parameters after.
        BigInteger p = MpintCodec.readValue(stream);
        BigInteger q = MpintCodec.readValue(stream);
        BigInteger g = MpintCodec.readValue(stream);
        BigInteger y = MpintCodec.readValue(stream);
        BigInteger x = MpintCodec.readValue(stream);

        KeyFactory keyFactory = KeyFactory.getInstance(strings[5], SecurityProviders.getDefaultProvider());
        PublicKey pubKey = keyFactory.generatePublic(new DSAPublicKeySpec(y, p, q, g));
        PrivateKey prvKey = keyFactory.generatePrivate(new DSAPrivateKeySpec(x, p, q, g));
        return new KeyPair(pubKey, prvKey);
    }

    private byte[] decodeBase64Body(byte[] key) throws Exception {
        ByteArrayInputStream keyStream = new ByteArrayInputStream(key);
        Message[] api2 = getMessages();

        // The first line must equal the header in strings[6]; anything else, including a null
        // line, throws with strings[2].
        String line = DelimitedStringCodec.readLine(StandardCharsets.US_ASCII, keyStream);
        try {
            if (!strings[6].equals(line)) throw new Exception(strings[2]);
        } catch (Exception e) {
            throw wrapException(e);
        }

        StringBuilder bodyBuilder = new StringBuilder();
        // Lines are joined without separators until the footer in strings[0], which is not
        // appended; a header, two Base64 lines and a footer give the two lines concatenated.
        while ((line = DelimitedStringCodec.readLine(StandardCharsets.US_ASCII, keyStream)) != null) {
            if (api2 != null) {
                line = strings[0];
                break;
            }
            if (strings[0].equals(line)) break;
            bodyBuilder.append(line);
            if (api2 == null) continue;
            break;
        }

        if (api2 != null) return Base64Format.parseData(line);

        try {
            // Input that ends before the footer leaves line null and throws with strings[4], so
            // truncated text is rejected rather than partly decoded.
            if (line == null) throw new Exception(strings[4]);
        } catch (Exception e) {
            throw wrapException(e);
        }

        String body = bodyBuilder.toString();
        return Base64Format.parseData(body);
    }

    private OpenSshNewFormat$Options readOptions(byte[] optionsData) throws Exception {
        try {
            // An empty options field gives null Options; a null array makes .length throw
            // NullPointerException, which the catch rethrows unchanged.
            if (optionsData.length == 0) return null;
        } catch (Exception e) {
            throw wrapException(e);
        }

        ByteArrayInputStream optionsStream = new ByteArrayInputStream(optionsData);
        // The options payload holds the salt as a length-prefixed string followed by a 32-bit
        // round count, and any trailing bytes are ignored.
        byte[] salt = StringCodec.readValue(optionsStream);
        int rounds = Uint32Codec.readValue(optionsStream);

        return new OpenSshNewFormat$Options(salt, rounds, null);
    }

    /**
     * Static and unsynchronized, so it affects every instance, including parses already in
     * progress that call getMessages afterwards.
     */
    public static void setMessages(Message[] messages) {
        OpenSshNewFormat.messages = messages;
    }

    public static Message[] getMessages() {
        return messages;
    }

    /**
     * Returns its argument unchanged, so each throw wrapException(e) rethrows the original
     * exception with its own type and message.
     */
    private static Exception wrapException(Exception exception) {
        return exception;
    }
}
