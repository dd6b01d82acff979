/*
 * Performs SSH password user authentication as a client. applyTo sets codec entries from the
 * factory on the connection's session codec. It then sends a password request built from the
 * current username, the requested service and the password, and checks the received reply for
 * success. updateUsername and updatePassword replace the credentials and reject null, so a later
 * applyTo on the same instance sends the new values. toString shows the username and banner fields
 * between labels from a static string table and leaves the password out.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Factory;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPassword;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Preconditions;

public class PasswordClientAuthentication extends AbstractClientAuthentication {

    /**
     * Not final so updateUsername can replace it; authenticate reads it when the request is built.
     */
    private String username;
    /**
     * Kept as a String for the object's lifetime; toString never includes it.
     */
    private String password;
    private static final String[] STRINGS;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // First chunk length; each later length is the packed character that follows the preceding
        // chunk.
        char chunkLength = '\u001c';
        int offset = -1;
        outer:
        while (true) {
            offset++;
            char[] chars = (packed.isEmpty() ? "" : packed.substring(offset, offset + chunkLength)).toCharArray();
            int index = 0;
            while (true) {
                if (chars.length <= index) {
                    decoded[count++] = new String(chars).intern();
                    // Advances past the chunk; if characters remain, the one at offset becomes the
                    // next chunk length, otherwise the decoded table is published.
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                    }
                    STRINGS = decoded;
                    break outer;
                }
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 54;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 5;
                        break;
                    case 3:
                        mask = 51;
                        break;
                    case 4:
                        mask = 39;
                        break;
                    case 5:
                        mask = 93;
                        break;
                    default:
                        mask = 41;
                        break;
                }
                // XOR with (66 ^ mask), the mask cycling every 7 positions; applying it twice
                // gives back the original character.
                chars[index] = (char) (chars[index] ^ (66 ^ mask));
                index++;
            }
        }
    }

    public static PasswordClientAuthentication defaultAuthentication(final String username, final String password) {
        return new PasswordClientAuthentication(PasswordAuthenticationMessages.defaultMessages(), username, password);
    }

    /**
     * Both credentials are checked for null before being stored; the factory is passed to the
     * superclass for use in init.
     */
    public PasswordClientAuthentication(final MessageCodec$Factory codecFactory, final String username, final String password) {
        super(codecFactory);
        Preconditions.checkNotNull(username);
        this.username = username;
        Preconditions.checkNotNull(password);
        this.password = password;
    }

    /**
     * Takes effect on the next applyTo; a request already written is unaffected.
     */
    public void updateUsername(final String username) {
        Preconditions.checkNotNull(username);
        this.username = username;
    }

    public void updatePassword(final String password) {
        Preconditions.checkNotNull(password);
        this.password = password;
    }

    @Override
    public void applyTo(final TransportConnection connection, final String service) throws Exception {
        // init runs first so that the codec entries are set on the session codec before
        // authenticate writes the request.
        init(connection);
        authenticate(connection, service);
    }

    @Override
    public String toString() {
        return STRINGS[1] + username + '\'' +
                STRINGS[0] + banner + '\'' +
                STRINGS[2] + bannerLanguageTag + '\'' +
                '}';
    }

    @Override
    protected void init(final TransportConnection connection) {
        super.init(connection);
        // The codec returned by update is discarded.
        codecFactory.update(connection.session().messageCodec);
    }

    private void authenticate(final TransportConnection connection, final String service) throws Exception {
        // Username and password are read from the fields at this moment, so values set by the
        // update methods before applyTo are the ones sent.
        connection.write(new SshMsgUserAuthRequestPassword(username, service, password));
        assertSuccess(receive(connection));
    }

}
