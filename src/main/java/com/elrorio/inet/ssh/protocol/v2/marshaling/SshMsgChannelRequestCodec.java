/*
 * Encodes and decodes SSH channel-request messages. It handles the shared header itself and hands
 * the type-specific payload to pluggable RequestCodec instances. Entries given to the constructor
 * or to set fill two maps: one keyed by request-type string for reading, and one keyed by concrete
 * message class for writing. Reading picks an entry by type and lets its codec build the message;
 * any failure turns the rest of the stream into an SshMsgChannelRequestUnknown. Writing finds the
 * entry by the message's runtime class and emits the header before the payload.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestUnknown;
import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.BooleanCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SshMsgChannelRequestCodec implements Codec<Message> {

    /**
     * Used by read; if a request type is registered twice, only the later entry is kept.
     */
    private final Map<String, Entry>   entriesByRequestType = new HashMap<String, Entry>();
    /**
     * Used by write and keyed by exact runtime class, so a subclass of a registered class has no
     * entry unless it is listed itself.
     */
    private final Map<Class, Entry>    entriesByClass = new HashMap<Class, Entry>();
    private static final String[] STRINGS;

    // decodes the string table used by toString and the error messages
    static {
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char segmentLength = '\u0011';
        int position = -1;
        int key = 125;
        boolean secondPart = false;
        while (encodedLength > 0) {
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 17;
                        break;
                    case 1:
                        mask = 101;
                        break;
                    case 2:
                        mask = 62;
                        break;
                    case 3:
                        mask = 67;
                        break;
                    case 4:
                        mask = 44;
                        break;
                    case 5:
                        mask = 114;
                        break;
                    default:
                        mask = 71;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            segmentLength = '\u001a';
            position = -1;
            key = 77;
            secondPart = true;
        }
        STRINGS = decoded;
    }

    /**
     * With no entries both maps stay empty, and every read then falls through to the
     * unknown-request path.
     */
    public SshMsgChannelRequestCodec(Entry ... entries) {
        set(entries);
    }

    /**
     * Each entry goes into both maps and replaces any earlier entry with the same type or class.
     * Returning this lets calls be chained.
     */
    public SshMsgChannelRequestCodec set(Entry... entries) {
        for (Entry entry : entries) {
            entriesByRequestType.put(entry.requestType, entry);
            for (Class messageClass : entry.messageClasses)
                entriesByClass.put(messageClass, entry);
        }
        return this;
    }

    @Override
    public Message read(InputStream inputStream) throws IOException {
        // The header is read in wire order (uint32 channel, US-ASCII type, boolean flag) before
        // the try, so these values survive even when the payload cannot be decoded.
        int recipientChannel = Uint32Codec.readValue(inputStream);
        String requestType = StringCodec.readUsAsciiValue(inputStream);
        boolean wantReply = BooleanCodec.readBoolean(inputStream);
        try {
            Entry entry = findByRequestType(requestType);
            return entry.codec.read(inputStream, recipientChannel, wantReply);
        } catch (Exception e) {
            // Holds only what remains unread, so bytes a failing payload codec had already
            // consumed are not included; for an unregistered type it is the whole payload.
            byte[] bytesLeft = StreamUtils.readToByteArray(inputStream);
            return new SshMsgChannelRequestUnknown(recipientChannel, requestType, wantReply, bytesLeft);
        }
    }

    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {
        SshMsgChannelRequest request = (SshMsgChannelRequest) message;
        Entry entry = findByMessage(request);
        Uint32Codec.writeValue(request.recipientChannel, outputStream);
        // The type string comes from the entry, not the message, so every class listed in one
        // entry is written under the same request type.
        StringCodec.writeUsAsciiValue(entry.requestType, outputStream);
        BooleanCodec.writeBoolean(request.wantReply, outputStream);
        entry.codec.write(request, outputStream);
    }  

    @Override
    public String toString() {
        return STRINGS[1] + entriesByRequestType + STRINGS[0] + entriesByClass + '}';
    }

    /**
     * When no entry matches, MessageCodec.isFlagSet() decides between throwing
     * IllegalArgumentException and returning null. Read catches either outcome, including the
     * NullPointerException the null causes.
     */
    private Entry findByRequestType(String requestType) {
        Entry entry = entriesByRequestType.get(requestType);
        if (MessageCodec.isFlagSet() || entry != null)
            return entry;
        throw new IllegalArgumentException(STRINGS[2] + requestType);
    }

    /**
     * Matches on getClass() exactly. When nothing matches, MessageCodec.isFlagClear() decides
     * between IllegalArgumentException and null, and write catches neither.
     */
    private Entry findByMessage(SshMsgChannelRequest request) {
        Entry entry = entriesByClass.get(request.getClass());
        if (!MessageCodec.isFlagClear() || entry != null)
            return entry;
        throw new IllegalArgumentException(STRINGS[3] + request.getClass());
    }


    /**
     * Handles only the payload: read receives header values already parsed, and write runs after
     * the header is written.
     */
    public interface RequestCodec {
        SshMsgChannelRequest read(InputStream inputStream, int recipientChannel, boolean wantReply) throws IOException;
        void write(SshMsgChannelRequest request, OutputStream outputStream) throws IOException;
    }

    /**
     * Binds one request-type string to its payload codec and to the message classes written under
     * that type.
     */
    public static class Entry {

        public final String             requestType;
        public final RequestCodec       codec;
        public final Class[]            messageClasses;
        private static final String[] STRINGS;

        // decodes the string table used by toString
        static {
            String[] decoded = new String[3];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String encoded = "";
            int encodedLength = "".length();
            char segmentLength = '\u0014';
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
                            mask = 67;
                            break;
                        case 2:
                            mask = 104;
                            break;
                        case 3:
                            mask = 58;
                            break;
                        case 4:
                            mask = 115;
                            break;
                        case 5:
                            mask = 103;
                            break;
                        default:
                            mask = 66;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (63 ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if ((position += segmentLength) < encodedLength) {
                    segmentLength = encoded.charAt(position);
                    continue;
                }
                break;
            }
            STRINGS = decoded;
        }

        /**
         * messageClasses is stored as the array passed in, not a copy.
         */
        public Entry(String requestType, RequestCodec codec, Class ... messageClasses) {
            Preconditions.checkNotNull(requestType);
            this.requestType = requestType;
            Preconditions.checkNotNull(codec);
            this.codec = codec;
            Preconditions.checkNotNull(messageClasses);
            this.messageClasses = messageClasses;
        }

        @Override
        public String toString() {
            return STRINGS[0] + requestType + '\'' + STRINGS[1] + codec + STRINGS[2] + Arrays.toString(messageClasses) + '}';
        }
    }
}
