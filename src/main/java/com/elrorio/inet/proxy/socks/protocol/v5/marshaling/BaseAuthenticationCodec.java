/*
 * Base for codecs whose messages carry version 1 rather than the 5 used by BaseCodec;
 * assertVersionSupported throws an IOException whose message is errorPrefix followed by the
 * received version.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.stream.Codec;

import java.io.IOException;

public abstract class BaseAuthenticationCodec implements Codec<Message> {

    /**
     * Built once in the static block and prepended to the rejected version number.
     */
    private static final String errorPrefix;

    // decodes the error message prefix
    static {
        char[] chars = "".toCharArray();
        // Each char is XORed with 57 ^ key, the key cycling through seven values by index.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 20;
                    break;
                case 4:
                    key = 95;
                    break;
                case 5:
                    key = 24;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (57 ^ key));
        }
        errorPrefix = new String(chars).intern();
    }

    protected static final int VERSION = 1;

    protected void assertVersionSupported(int version) throws IOException {
        // Any value other than 1 fails, e.g. version 5 gives the message errorPrefix + "5".
        if (version != VERSION)
            throw new IOException(errorPrefix + version);
    }
}
