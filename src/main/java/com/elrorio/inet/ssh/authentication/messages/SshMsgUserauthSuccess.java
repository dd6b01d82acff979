/*
 * Represents the authentication success message, which has no body: reading it consumes nothing
 * from the stream, and writing it emits only what the base Message writes for its type. Its text
 * form is one shared string, built once when the class loads.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthSuccess extends Message {

    private static String description;

    /**
     * AbstractAuthenticationRequest.onStart registers this class with the transport under this
     * type number.
     */
    public static final int TYPE = 52;

    public SshMsgUserauthSuccess() {
        super(TYPE);
    }

    /**
     * The stream is only checked for null and never read, because the message carries no payload
     * beyond its type.
     */
    public static SshMsgUserauthSuccess readFrom(InputStream inputstream) {
        Checks.checkNotNull(inputstream);
        return new SshMsgUserauthSuccess();
    }

    public String toString() {
        return description;
    }

    public void writeTo(OutputStream outputstream) throws IOException {
        super.writeTo(outputstream);
    }

    // XOR-decodes the stored description text.
    static {
        char ac[] = "".toCharArray();
        int i = ac.length;
        char ac1[] = ac;
        for (int j = 0; i > j; j++)
        {
            char c = ac1[j];
            // The key cycles through five values by position, so position 7 gives 7 % 5 = 2 and is
            // XORed with 100.
            int ch = j % 5;
            int key;

            switch (ch)
            {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 64;
            }

            ac1[j] = (char)(c ^ key);
        }
        // Interning makes every toString call return the same shared string instance.
        description = (new String(ac1)).intern();
    }
}
