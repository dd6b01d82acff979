package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.HexCodec;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

import java.security.SecureRandom;
import java.util.List;

/**
 * This class corresponds to an SSH_MSG_KEXINIT.
 *
 * <pre>
 * 7.1.  Algorithm Negotiation
 *
 * Key exchange begins by each side sending the following packet:
 *
 *    byte SSH_MSG_KEXINIT
 *    byte[16] cookie (random bytes)
 *    name-list kex_algorithms
 *    name-list server_host_key_algorithms
 *    name-list encryption_algorithms_client_to_server
 *    name-list encryption_algorithms_server_to_client
 *    name-list mac_algorithms_client_to_server
 *    name-list mac_algorithms_server_to_client
 *    name-list compression_algorithms_client_to_server
 *    name-list compression_algorithms_server_to_client
 *    name-list languages_client_to_server
 *    name-list languages_server_to_client
 *    boolean first_kex_packet_follows
 *    uint32 0 (reserved for future extension)
 *
 * Each of the algorithm name-lists MUST be a comma-separated list of
 * algorithm names (see SECSH-ARCH [SECSH-ARCH]).  Each supported
 * (allowed) algorithm MUST be listed in order of preference.
 *
 * The first algorithm in each name-list MUST be the preferred (guessed)
 * algorithm.  Each string MUST contain at least one algorithm name.
 *
 * These lists are used in both directions when they are the same,
 * except for the language tags, which are correct only in the
 * algorithm=direction that the list applies to.  While a party may
 * guess wrong regarding these algorithms, it will always guess either
 * both or none.  When there are multiple algorithms in a name-list, the
 * algorithm used MUST be the first algorithm on the list that is
 * supported by both parties.
 * </pre>
 */
public class SshMsgKexInit extends Message<SshMsgKexInit$Handler> {

    /**
     * the length of the cookie in bytes
     */
    public static final int COOKIE_LENGTH = 16;

    /**
     * the cookie (16 random bytes)
     */
    public final byte[] cookie;
    /**
     * the kex_algorithms
     */
    public final List<String> kexAlgorithms;
    /**
     * the server_host_key_algorithms
     */
    public final List<String> serverHostKeyAlgorithms;
    /**
     * the encryption_algorithms_client_to_server
     */
    public final List<String> encryptionAlgorithmsClientToServer;
    /**
     * the encryption_algorithms_server_to_client
     */
    public final List<String> encryptionAlgorithmsServerToClient;
    /**
     * the mac_algorithms_client_to_server
     */
    public final List<String> macAlgorithmsClientToServer;
    /**
     * the mac_algorithms_server_to_client
     */
    public final List<String> macAlgorithmsServerToClient;
    /**
     * the compression_algorithms_client_to_server
     */
    public final List<String> compressionAlgorithmsClientToServer;
    /**
     * the compression_algorithms_server_to_client
     */
    public final List<String> compressionAlgorithmsServerToClient;
    /**
     * the languages_client_to_server
     */
    public final List<String> languagesClientToServer;
    /**
     * the languages_server_to_client
     */
    public final List<String> languagesServerToClient;
    /**
     * whether first kex packet follows
     */
    public final boolean firstKexPacketFollows;

    /**
     * The raw data of the complete {@code SshMsgKexInit}.
     */
    public byte[] rawData;

    private static final String[] TO_STRING_PARTS;

    // decodes the text constants used by toString()
    static {
        String[] parts = new String[12];
        java.util.Arrays.fill(parts, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u001e';
        int offset = -1;
        decoding:
        while (true) {
            if (encodedLength == 0) { TO_STRING_PARTS = parts; break; }
            int key = 25;
            offset++;
            String part = encoded.substring(offset, offset + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 88;
                            break;
                        case 1:
                            mask = 78;
                            break;
                        case 2:
                            mask = 4;
                            break;
                        case 3:
                            mask = 51;
                            break;
                        case 4:
                            mask = 119;
                            break;
                        case 5:
                            mask = 118;
                            break;
                        default:
                            mask = 86;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String text = new String(chars).intern();
                if (stage == 0) {
                    parts[count++] = text;
                    if ((offset += partLength) < encodedLength) {
                        partLength = encoded.charAt(offset);
                    } else {
                        TO_STRING_PARTS = parts;
                        break decoding;
                    }
                } else {
                    parts[count++] = text;
                    if ((offset += partLength) < encodedLength) {
                        partLength = encoded.charAt(offset);
                        continue decoding;
                    }
                    encoded = "";
                    encodedLength = "".length();
                    partLength = '\u001e';
                    offset = -1;
                }
                key = 87;
                offset++;
                part = encoded.substring(offset, offset + partLength);
                stage = 0;
            }
        }
    }

    /**
     * Constructs an {@code SshMsgKexInit} with a specified 
     * key exchange algorithm, host key algorithm, list of ciphers and macs and whether the remote will send an initial
     * KEX packet.
     *
     * @param cookie   the random bytes
     * @param kexAlgorithms the key exchange algorithm
     * @param serverHostKeyAlgorithms the host key algorithm
     * @param encryptionAlgorithmsC2S the encryption algorithms for the client->server direction
     * @param encryptionAlgorithmsS2C the encryption algorithms for the server->client direction
     * @param macAlgorithmsC2S the MAC algorithms for the client->server direction
     * @param macAlgorithmsS2C the MAC algorithms for the server->client direction
     * @param compressionAlgorithmsC2S the compression algorithms for the client->server direction
     * @param compressionAlgorithmsS2C the compression algorithms for the server->client direction
     * @param languagesClientToServer the language support for the client->server direction
     * @param languagesServerToClient the language support for the server->client direction
     * @param firstKexPacketFollows whether the remote will send an initial KEX packet
     * @see #messageFor
     */
    public SshMsgKexInit(byte[] cookie, List<String> kexAlgorithms, List<String> serverHostKeyAlgorithms,
            List<String> encryptionAlgorithmsC2S, List<String> encryptionAlgorithmsS2C,
            List<String> macAlgorithmsC2S, List<String> macAlgorithmsS2C,
            List<String> compressionAlgorithmsC2S, List<String> compressionAlgorithmsS2C,
            List<String> languagesClientToServer, List<String> languagesServerToClient,
            boolean firstKexPacketFollows) {
        Preconditions.checkNotNull(cookie);
        this.cookie = cookie;
        Preconditions.checkNotNull(kexAlgorithms);
        this.kexAlgorithms = kexAlgorithms;
        Preconditions.checkNotNull(serverHostKeyAlgorithms);
        this.serverHostKeyAlgorithms = serverHostKeyAlgorithms;
        Preconditions.checkNotNull(encryptionAlgorithmsC2S);
        this.encryptionAlgorithmsClientToServer = encryptionAlgorithmsC2S;
        Preconditions.checkNotNull(encryptionAlgorithmsS2C);
        this.encryptionAlgorithmsServerToClient = encryptionAlgorithmsS2C;
        Preconditions.checkNotNull(macAlgorithmsC2S);
        this.macAlgorithmsClientToServer = macAlgorithmsC2S;
        Preconditions.checkNotNull(macAlgorithmsS2C);
        this.macAlgorithmsServerToClient = macAlgorithmsS2C;
        Preconditions.checkNotNull(compressionAlgorithmsC2S);
        this.compressionAlgorithmsClientToServer = compressionAlgorithmsC2S;
        Preconditions.checkNotNull(compressionAlgorithmsS2C);
        this.compressionAlgorithmsServerToClient = compressionAlgorithmsS2C;
        Preconditions.checkNotNull(languagesClientToServer);
        this.languagesClientToServer = languagesClientToServer;
        Preconditions.checkNotNull(languagesServerToClient);
        this.languagesServerToClient = languagesServerToClient;
        this.firstKexPacketFollows = firstKexPacketFollows;
    }

    /**
     * Creates a new {@code SshMsgKexInit} with specified information, generating the random cookie.
     *
     * @param kexAlgorithms the key exchange algorithm
     * @param serverHostKeyAlgorithms the host key algorithm
     * @param encryptionAlgorithmsC2S the encryption algorithms for the client->server direction
     * @param encryptionAlgorithmsS2C the encryption algorithms for the server->client direction
     * @param macAlgorithmsC2S the MAC algorithms for the client->server direction
     * @param macAlgorithmsS2C the MAC algorithms for the server->client direction
     * @param compressionAlgorithmsC2S the compression algorithms for the client->server direction
     * @param compressionAlgorithmsS2C the compression algorithms for the server->client direction
     * @param languagesClientToServer the languages for the client->server direction
     * @param languagesServerToClient the languages for the server->client direction
     * @return the constructed {@code SshMsgKexInit}
     */
    public static SshMsgKexInit messageFor(List<String> kexAlgorithms, List<String> serverHostKeyAlgorithms,
            List<String> encryptionAlgorithmsC2S, List<String> encryptionAlgorithmsS2C,
            List<String> macAlgorithmsC2S, List<String> macAlgorithmsS2C,
            List<String> compressionAlgorithmsC2S, List<String> compressionAlgorithmsS2C,
            List<String> languagesClientToServer, List<String> languagesServerToClient) {
        return new SshMsgKexInit(generateCookie(), kexAlgorithms, serverHostKeyAlgorithms, encryptionAlgorithmsC2S, encryptionAlgorithmsS2C, macAlgorithmsC2S, macAlgorithmsS2C,
                                 compressionAlgorithmsC2S, compressionAlgorithmsS2C, languagesClientToServer, languagesServerToClient, false);
    }

    private static byte[] generateCookie() {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[COOKIE_LENGTH];
        random.nextBytes(bytes);
        return bytes;
    }

    @Override
    public Class handlerClass() {
        return SshMsgKexInit$Handler.class;
    }

    @Override
    public void accept(SshMsgKexInit$Handler handler, WritableMessageConnection<Message> msgConn) {
        handler.handle(this, msgConn);
    }

    @Override
    public String toString() {
        return TO_STRING_PARTS[4] + HexCodec.toHex(cookie) + TO_STRING_PARTS[1] + kexAlgorithms +
                TO_STRING_PARTS[8] + serverHostKeyAlgorithms +
                TO_STRING_PARTS[2] + encryptionAlgorithmsClientToServer +
                TO_STRING_PARTS[6] + encryptionAlgorithmsServerToClient +
                TO_STRING_PARTS[10] + macAlgorithmsClientToServer +
                TO_STRING_PARTS[0] + macAlgorithmsServerToClient +
                TO_STRING_PARTS[3] + compressionAlgorithmsClientToServer +
                TO_STRING_PARTS[5] + compressionAlgorithmsServerToClient +
                TO_STRING_PARTS[7] + languagesClientToServer +
                TO_STRING_PARTS[9] + languagesServerToClient +
                TO_STRING_PARTS[11] + firstKexPacketFollows + '}';
    }
}
