/*
 * Base for version-5 codecs: assertVersionSupported throws an IOException made of errorPrefix and
 * the received version when it is not 5. It also owns a static boolean flag, one value for every
 * subclass and instance, which AuthenticationMethodRequestCodec reads and toggles; the static
 * block clears the flag and builds errorPrefix.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.util.stream.Codec;

import java.io.IOException;

public abstract class BaseCodec implements Codec<Message> {

    private static final String errorPrefix;
    /**
     * No locking is done around reads and writes of this field.
     */
    private static boolean flag;

    protected static final int VERSION = 5;

    protected void assertVersionSupported(int version) throws IOException {
        if (version != VERSION) {
            throw new IOException(errorPrefix + version);
        }
    }

    public static void setFlag(boolean flag) {
        BaseCodec.flag = flag;
    }

    public static boolean getFlag() {
        return flag;
    }

    /**
     * Negation of getFlag, e.g. false while the flag is set.
     */
    public static boolean isFlagClear() {
        return !getFlag();
    }

    static {
        // Sets the flag to false at class initialization, the same value as its default.
        setFlag(false);
        // decodes the error message prefix
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 104;
                    break;
                case 4:
                    key = 102;
                    break;
                case 5:
                    key = 24;
                    break;
                default:
                    key = 126;
                    break;
            }
            // Each char is XORed with 91 ^ key, the key repeating every seven chars.
            chars[index] = (char) (chars[index] ^ (91 ^ key));
        }
        errorPrefix = new String(chars).intern();
    }
}
