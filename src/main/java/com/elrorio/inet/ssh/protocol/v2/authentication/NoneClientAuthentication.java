/*
 * Performs SSH "none" user authentication as a client. applyTo first sets the codec entries from
 * the factory on the connection's session codec. It then sends a none request carrying the
 * username and the requested service, and checks the reply it receives for success. The factory
 * comes from the constructor, or from PasswordAuthenticationMessages.defaultMessages() in
 * defaultAuthentication. A string table built once at class load supplies the fixed labels that
 * toString places around the username and banner fields.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Factory;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNone;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Preconditions;

public class NoneClientAuthentication extends AbstractClientAuthentication {

    /**
     * Required and non-null; it is sent in the request and shown by toString.
     */
    private final String username;
    /**
     * Assigned once by the static initializer below; toString reads indexes 0, 1 and 2.
     */
    private static final String[] STRINGS;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Length of the first chunk; each later chunk length is read from the packed character
        // that follows the previous chunk.
        char chunkLength = '\n';
        int offset = -1;
        outer:
        while (true) {
            offset++;
            char[] chars = (packed.isEmpty() ? "" : packed.substring(offset, offset + chunkLength)).toCharArray();
            int index = 0;
            while (true) {
                if (chars.length <= index) {
                    decoded[count++] = new String(chars).intern();
                    // Moves past the chunk just decoded; if characters remain, the one at offset
                    // gives the next chunk length, and the outer loop's offset++ steps over it.
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                    }
                    STRINGS = decoded;
                    break outer;
                }
                int mask;
                // The mask repeats every 7 positions, so characters 0, 7 and 14 of a chunk use the
                // same value.
                switch (index % 7) {
                    case 0:
                        mask = 87;
                        break;
                    case 1:
                        mask = 110;
                        break;
                    case 2:
                        mask = 39;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 70;
                        break;
                    case 5:
                        mask = 51;
                        break;
                    default:
                        mask = 12;
                        break;
                }
                // XOR with (44 ^ mask) undoes itself, so applying the same step twice restores the
                // character.
                chars[index] = (char) (chars[index] ^ (44 ^ mask));
                index++;
            }
        }
    }

    public static NoneClientAuthentication defaultAuthentication(final String username) {
        return new NoneClientAuthentication(PasswordAuthenticationMessages.defaultMessages(), username);
    }

    /**
     * The factory goes to the superclass and is applied later in init; a null username fails the
     * check before any connection is used.
     */
    public NoneClientAuthentication(final MessageCodec$Factory codecFactory, final String username) {
        super(codecFactory);
        Preconditions.checkNotNull(username);
        this.username = username;
    }

    @Override
    public void applyTo(final TransportConnection connection, final String service) throws Exception {
        // init runs first so that the factory's codec entries are on the session codec before the
        // request is written.
        init(connection);
        authenticate(connection, service);
    }

    @Override
    public String toString() {
        return STRINGS[2] + username + '\'' +
                STRINGS[0] + banner + '\'' +
                STRINGS[1] + bannerLanguageTag + '\'' +
                '}';
    }

    @Override
    protected void init(final TransportConnection connection) {
        super.init(connection);
        // The codec that update returns is not kept here.
        codecFactory.update(connection.session().messageCodec);
    }

    private void authenticate(final TransportConnection connection, final String service) throws Exception {
        connection.write(new SshMsgUserAuthRequestNone(username, service));
        // Nothing here catches exceptions, so a failure in receive or assertSuccess propagates out
        // of applyTo.
        assertSuccess(receive(connection));
    }

}
