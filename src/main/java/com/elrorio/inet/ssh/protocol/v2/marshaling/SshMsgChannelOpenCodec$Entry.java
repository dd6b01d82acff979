/*
 * Pairs one channel-type string with the TypeCodec that reads and writes that type's specific
 * fields, and with the message classes that belong to that type. SshMsgChannelOpenCodec indexes
 * each entry both by channel type and by every listed message class, so one entry serves both
 * reading and writing.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.util.Preconditions;

import java.util.Arrays;

public class SshMsgChannelOpenCodec$Entry {
    public final String channelType;
    public final SshMsgChannelOpenCodec$TypeCodec codec;
    /**
     * Each class listed here maps to this entry when a message is written. With an empty array,
     * the entry can be found only by channel type, which means it is used only for reading.
     */
    public final Class[] messageClasses;
    /**
     * Holds the text fragments that toString uses, filled once by the static block below.
     */
    private static final String[] strings;

    // Decodes the class's string constants.
    static {
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char segmentLength = '\b';
        int position = -1;
        while (encodedLength > 0) {
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 54;
                        break;
                    case 1:
                        mask = 12;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 81;
                        break;
                    case 4:
                        mask = 28;
                        break;
                    case 5:
                        mask = 15;
                        break;
                    default:
                        mask = 57;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (114 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
    }

    /**
     * Each argument is passed to Preconditions.checkNotNull before it is stored. The array is
     * stored as passed, without a copy.
     */
    public SshMsgChannelOpenCodec$Entry(String channelType, SshMsgChannelOpenCodec$TypeCodec codec, Class... messageClasses) {
        Preconditions.checkNotNull(channelType);
        this.channelType = channelType;
        Preconditions.checkNotNull(codec);
        this.codec = codec;
        Preconditions.checkNotNull(messageClasses);
        this.messageClasses = messageClasses;
    }

    @Override
    public String toString() {
        // Builds debug text by placing the stored fragments around the channel type, the codec and
        // the class list. Arrays.toString renders the class list.
        return strings[2] + channelType + '\'' + strings[0] + codec + strings[1] + Arrays.toString(messageClasses) + '}';
    }

}
