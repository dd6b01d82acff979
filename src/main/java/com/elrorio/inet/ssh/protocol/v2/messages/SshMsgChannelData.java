/*
 * Carries data for a recipient channel as the slice data[offset, offset + length) and hands itself
 * to an SshMsgChannelData$Handler through accept. The array is kept by reference, so the slice
 * reflects later writes by the caller. toString shows the whole array's length next to the slice
 * bounds, using four labels decoded at class load.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

public class SshMsgChannelData extends Message<SshMsgChannelData$Handler> {

    public final int recipientChannel;
    public final byte[] data;
    public final int offset;
    public final int length;
    private static final String[] labels;

    static {
        // Decodes the obfuscated string constants
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        // The second packed string continues at the slot count returned by the first, so together
        // they fill labels in order.
        int count = decodeAll("", 36, 115, decoded, 0);
        decodeAll("", 9, 118, decoded, count);
        labels = decoded;
    }

    /**
     * The first chunk is firstLength chars; after it, each char gives the next chunk's length.
     * position starts at -1, and the increment before each chunk skips the length char. Example:
     * firstLength 4 reads 0..4; if the char at 4 has value 3, the next chunk is 5..8. Returns the
     * next free slot.
     */
    private static int decodeAll(String packed, int firstLength, int key, String[] target, int count) {
        int chunkLength = firstLength;
        int position = -1;
        if (packed.isEmpty()) return count;
        while (true) {
            position++;
            target[count++] = decode(packed.substring(position, position + chunkLength), key);
            if ((position += chunkLength) < packed.length()) {
                chunkLength = packed.charAt(position);
            } else {
                return count;
            }
        }
    }

    /**
     * XORs each char with key ^ mask, with the mask chosen by index mod 7 from seven fixed values.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 105;
                    break;
                case 1:
                    mask = 17;
                    break;
                case 2:
                    mask = 6;
                    break;
                case 3:
                    mask = 53;
                    break;
                case 4:
                    mask = 110;
                    break;
                case 5:
                    mask = 114;
                    break;
                default:
                    mask = 99;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * Only data is null-checked. offset and length are stored without bounds checks, so callers
     * must keep offset + length within data.length.
     */
    public SshMsgChannelData(int recipientChannel, byte[] data, int offset, int length) {
        this.recipientChannel = recipientChannel;
        Preconditions.checkNotNull(data);
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Wraps the whole array. data.length is read before the delegated null check, so a null array
     * throws NullPointerException here.
     */
    public SshMsgChannelData(int recipientChannel, byte[] data) {
        this(recipientChannel, data, 0, data.length);
    }

    @Override
    public Class handlerClass() {
        return SshMsgChannelData$Handler.class;
    }

    @Override
    public void accept(SshMsgChannelData$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        return labels[0] + recipientChannel +
            labels[1] + data.length +
            labels[2] + offset +
            labels[3] + length +
            '}';
    }

}
