package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

import java.security.PublicKey;
import java.util.Arrays;

/**
 * This class corresponds to an SSH_MSG_KEX_ECDH_REPLY.
 *
 * <pre>
 * 4.  Key Exchange Method
 *
 *    byte     SSH_MSG_KEX_ECDH_REPLY
 *    string   server public host key and certificates (K_S)
 *    string   Q_S, server's ephemeral public key octet string
 *    string   the signature on the exchange hash
 *
 * The ephemeral public key octet string is represented as described in
 * [SEC1].
 *
 * When using the named curves from [X9.62] and [FIPS-186-3] or
 * [FIPS-186-2], Q_S is an elliptic curve point, and data type mpint is
 * not applicable.
 * </pre>
 */
public class SshMsgKexEcdhReply extends Message<SshMsgKexEcdhReply$Handler> {

    /**
     * the host key
     */
    public final PublicKey hostKey;
    /**
     * the server's ephemeral public key
     */
    public final PublicKey qs;
    /**
     * the signature
     */
    public final Signature signature;

    /**
     * the host key blob
     */
    public byte[] hostKeyBlob;

    private static final String[] TO_STRING_PARTS;

    // decodes the text constants used by toString()
    static {
        String[] parts = new String[4];
        Arrays.fill(parts, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u0005';
        int offset = -1;
        decoding:
        while (true) {
            if (encodedLength == 0) { TO_STRING_PARTS = parts; break; }
            int key = 105;
            offset++;
            String part = encoded.substring(offset, offset + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 10;
                            break;
                        case 1:
                            mask = 20;
                            break;
                        case 2:
                            mask = 38;
                            break;
                        case 3:
                            mask = 47;
                            break;
                        case 4:
                            mask = 18;
                            break;
                        case 5:
                            mask = 37;
                            break;
                        default:
                            mask = 90;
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
                    partLength = '\u000e';
                    offset = -1;
                }
                key = 108;
                offset++;
                part = encoded.substring(offset, offset + partLength);
                stage = 0;
            }
        }
    }

    /**
     * Constructs an {@code SshMsgKexEcdhReply} with a specified host key, ephemeral public key and signature.
     *
     * @param hostKey            the host key
     * @param ephemeralPublicKey the server's ephemeral public key
     * @param signature          the signature
     */
    public SshMsgKexEcdhReply(PublicKey hostKey, PublicKey ephemeralPublicKey, Signature signature) {
        Preconditions.checkNotNull(hostKey);
        this.hostKey = hostKey;
        Preconditions.checkNotNull(ephemeralPublicKey);
        this.qs = ephemeralPublicKey;
        Preconditions.checkNotNull(signature);
        this.signature = signature;
    }

    @Override
    public Class handlerClass() {
        return SshMsgKexEcdhReply$Handler.class;
    }

    @Override
    public void accept(SshMsgKexEcdhReply$Handler handler, WritableMessageConnection<Message> msgConn) {
        handler.handle(this, msgConn);
    }

    @Override
    public String toString() {
        return TO_STRING_PARTS[3] + hostKey + TO_STRING_PARTS[0] + qs + TO_STRING_PARTS[1] + signature + TO_STRING_PARTS[2] + Arrays.toString(hostKeyBlob) + '}';
    }
}
