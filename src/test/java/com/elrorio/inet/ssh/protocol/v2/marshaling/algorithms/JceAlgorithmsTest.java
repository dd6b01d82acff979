/*
 * Derives SSH session keys with KeyFactory from a fixed shared secret, exchange hash and session
 * id, and checks them against SHA-256 computed here. A writer and a reader codec then get an
 * AES-CTR encryption and an HMAC-SHA256 MAC from the JCE factories, each keyed by its own
 * KeyFactory over the same inputs; the test checks that plaintext never shows in the output, that
 * messages come back, and that a flipped byte is refused.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.crypto.MessageDigestAdapter;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.PacketCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.PacketCodec$InvalidMacException;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgIgnoreCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgIgnore;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.Provider;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Keys derived by {@link KeyFactory}, and packets enciphered and authenticated by the encryption and MAC that
 * the JCE factories make from them, with a cipher and a MAC chosen here.
 */
class JceAlgorithmsTest {

    /**
     * The shared secret as an mpint: a length of 2, then the value bytes 0x12 and 0x34.
     */
    private static final byte[] K = {0, 0, 0, 2, 0x12, 0x34};
    private static final byte[] H = "exchange hash".getBytes();
    private static final byte[] SESSION_ID = "session id".getBytes();

    private static KeyFactory keys() throws Exception {
        return new KeyFactory(MessageDigestAdapter.createWithProvider("SHA-256", null), K, H, SESSION_ID);
    }

    private static byte[] sha256(byte[]... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (byte[] part : parts) {
            digest.update(part);
        }
        return digest.digest();
    }

    @Test
    void keysAreHashesOfSecretExchangeHashLetterAndSessionId() throws Exception {
        // The client-to-server encryption key is HASH(K, H, 'C', session id); 16 bytes are cut
        // from the 32-byte SHA-256 result.
        byte[] first = sha256(K, H, new byte[] {'C'}, SESSION_ID);
        assertArrayEquals(Arrays.copyOf(first, 16), keys().encryptionKeyClientToServer(16));

        // a key longer than one hash goes on with the hash of secret, exchange hash and the key so far
        byte[] second = sha256(K, H, first);
        // 48 bytes take all 32 of the first hash plus the first 16 of the second.
        byte[] expected = Arrays.copyOf(first, 48);
        System.arraycopy(second, 0, expected, 32, 16);
        assertArrayEquals(expected, keys().encryptionKeyClientToServer(48));
        // The two directions use different letters, so their integrity keys differ.
        assertFalse(Arrays.equals(keys().integrityKeyClientToServer(32), keys().integrityKeyServerToClient(32)));
    }

    @Test
    void packetsComeBackThroughCipherAndMacAndTamperedOnesAreRefused() throws Exception {
        JceEncryptionFactory encryptions = new JceEncryptionFactory()
                .set(JceEncryptionFactory$Entry.entryFor("aes-ctr", "AES/CTR/NoPadding", (Provider) null, 16, 16));
        JceMacFactory macs = new JceMacFactory()
                .set(JceMacFactory$Entry.entryFor("hmac", "HmacSHA256", (Provider) null, 32, 32));

        // Code 2 is SSH_MSG_IGNORE, the only message this registry knows.
        PacketCodec writer = new PacketCodec(new MessageCodec(new MessageCodec$Entry(2, new SshMsgIgnoreCodec(), SshMsgIgnore.class)));
        // Writer and reader each build their own KeyFactory from the same K, H and session id, so
        // the same client-to-server key both enciphers and deciphers.
        writer.writingEncryption(encryptions.clientToServerEncryptionFor("aes-ctr", keys(), EncryptionFactory$Mode.ENCRYPTION));
        writer.writingMac(macs.clientToServerMacFor("hmac", keys()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] data = "plain data, plain data".getBytes();
        writer.write(new SshMsgIgnore(data), out);
        // An empty payload checks that a zero-length message also passes cipher and MAC.
        writer.write(new SshMsgIgnore(new byte[0]), out);
        byte[] packets = out.toByteArray();
        // ISO-8859-1 maps each byte to one char, so indexOf searches the raw bytes; -1 means the
        // plaintext never appears.
        assertEquals(-1, new String(packets, "ISO-8859-1").indexOf("plain data"));

        PacketCodec reader = reader(encryptions, macs);
        ByteArrayInputStream in = new ByteArrayInputStream(packets);
        assertArrayEquals(data, ((SshMsgIgnore) reader.read(in)).data);
        assertArrayEquals(new byte[0], ((SshMsgIgnore) reader.read(in)).data);

        // The last byte belongs to the second packet, so the first stays intact.
        packets[packets.length - 1] ^= 1;
        PacketCodec tamperedReader = reader(encryptions, macs);
        ByteArrayInputStream tampered = new ByteArrayInputStream(packets);
        // The first packet still reads; only the second packet's MAC check fails.
        tamperedReader.read(tampered);
        assertThrows(PacketCodec$InvalidMacException.class, () -> tamperedReader.read(tampered));
        // A name that was never set is refused by the factory.
        assertThrows(EncryptionFactory$OperationException.class,
                () -> encryptions.clientToServerEncryptionFor("other", keys(), EncryptionFactory$Mode.ENCRYPTION));
    }

    /**
     * A fresh reader for each pass, since the CTR cipher keeps a running counter and a used reader
     * would start out of step with the bytes.
     */
    private static PacketCodec reader(JceEncryptionFactory encryptions, JceMacFactory macs) throws Exception {
        PacketCodec reader = new PacketCodec(new MessageCodec(new MessageCodec$Entry(2, new SshMsgIgnoreCodec(), SshMsgIgnore.class)));
        reader.readingEncryption(encryptions.clientToServerEncryptionFor("aes-ctr", keys(), EncryptionFactory$Mode.DECRYPTION));
        reader.readingMac(macs.clientToServerMacFor("hmac", keys()));
        return reader;
    }
}
