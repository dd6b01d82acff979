/*
 * Decodes and encodes SSH global request messages by dispatching on the request name. Read parses
 * the name and the want-reply flag, finds the registered entry by name, and lets that entry's
 * RequestCodec parse the rest. Write finds the entry by the message's runtime class, writes the
 * entry's name and the flag, and then delegates. Entries are registered through the constructor or
 * set, which fill the two maps that read and write consult. On the read side, a failed lookup or
 * body parse yields SshMsgGlobalRequestUnknown holding the remaining bytes.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgGlobalRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgGlobalRequestUnknown;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.BooleanCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SshMsgGlobalRequestCodec implements Codec<Message> {

    /**
     * Read consults this map. It is keyed by the request name, so registering a second entry with
     * the same name replaces the first.
     */
    private final Map<String, SshMsgGlobalRequestCodec$Entry> entriesByName = new HashMap<String, SshMsgGlobalRequestCodec$Entry>();
    /**
     * Write consults this map. It is keyed by exact runtime class, so a subclass of a registered
     * class finds no entry.
     */
    private final Map<Class, SshMsgGlobalRequestCodec$Entry> entriesByClass = new HashMap<Class, SshMsgGlobalRequestCodec$Entry>();
    /**
     * Text pieces filled once at class initialization: indexes 0 and 1 prefix the lookup exception
     * messages, and indexes 2 and 3 are used by toString.
     */
    private static final String[] strings;

    // Decodes the encoded string table in two parts, each with its own key
    static {
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0015';
        int position = -1;
        int key = 87;
        boolean lastPart = false;
        while (encodedLength > 0) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 113;
                        break;
                    case 1:
                        mask = 124;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    case 4:
                        mask = 32;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 20;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[index++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = ')';
            position = -1;
            key = 112;
            lastPart = true;
        }
        strings = decoded;
    }

    /**
     * Construction registers the given entries through set; more can be added later by calling set
     * directly.
     */
    public SshMsgGlobalRequestCodec(SshMsgGlobalRequestCodec$Entry... entries) {
        set(entries);
    }

    /**
     * Adds each entry to both maps and returns this so calls can be chained. Nothing is ever
     * cleared, so a name or class that is already present is overwritten by the later entry.
     */
    public SshMsgGlobalRequestCodec set(SshMsgGlobalRequestCodec$Entry... entries) {
        for (SshMsgGlobalRequestCodec$Entry entry : entries) {
            entriesByName.put(entry.requestName, entry);
            for (Class c : entry.messageClasses) {
                // One entry may cover several classes: an entry built with two message classes
                // adds two keys here, and both resolve to that entry.
                entriesByClass.put(c, entry);
            }
        }
        return this;
    }

    @Override
    public Message read(InputStream in) throws IOException {
        // The name and flag are read outside the try block, so a stream that ends inside them
        // throws to the caller instead of producing an unknown request.
        String requestName = StringCodec.readUsAsciiValue(in);
        boolean wantReply = BooleanCodec.readBoolean(in);
        // Any exception in this block leads to the catch: the IllegalArgumentException from a
        // failed lookup, the NullPointerException from a null entry when checks are off, or an
        // error inside the body codec.
        try {
            SshMsgGlobalRequestCodec$Entry entry = findEntryByName(requestName);
            return entry.codec.read(in, wantReply);
        } catch (Exception e) {
            // A request that cannot be decoded is kept with its raw payload
            byte[] data = StreamUtils.readToByteArray(in);
            return new SshMsgGlobalRequestUnknown(requestName, wantReply, data);
        }
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // The name on the wire comes from the entry found for the message's class, not from the
        // message, so the class registration decides which name is written.
        SshMsgGlobalRequest request = (SshMsgGlobalRequest) message;
        SshMsgGlobalRequestCodec$Entry entry = findEntryFor(request);
        StringCodec.writeUsAsciiValue(entry.requestName, out);
        BooleanCodec.writeBoolean(request.wantReply, out);
        entry.codec.write(request, out);
    }

    private SshMsgGlobalRequestCodec$Entry findEntryByName(String requestName) {
        // While MessageCodec.isFlagClear is true, an unknown name throws IllegalArgumentException
        // with the name appended. Otherwise null is returned, and read fails when it dereferences
        // the entry.
        boolean checked = MessageCodec.isFlagClear();
        SshMsgGlobalRequestCodec$Entry entry = entriesByName.get(requestName);
        if (checked) {
            if (entry == null) {
                throw new IllegalArgumentException(strings[1] + requestName);
            }
        }
        return entry;
    }

    private SshMsgGlobalRequestCodec$Entry findEntryFor(SshMsgGlobalRequest request) {
        // Works like findEntryByName, keyed by request.getClass(). With checks off, an
        // unregistered class yields null, and write then throws NullPointerException at
        // entry.requestName before anything has been written.
        boolean checked = MessageCodec.isFlagClear();
        SshMsgGlobalRequestCodec$Entry entry = entriesByClass.get(request.getClass());
        if (checked) {
            if (entry == null) {
                throw new IllegalArgumentException(strings[0] + request.getClass());
            }
        }
        return entry;
    }

    /**
     * Renders both maps through their own toString, which shows each entry through
     * SshMsgGlobalRequestCodec$Entry.toString.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(strings[2]);
        sb.append(entriesByName);
        sb.append(strings[3]);
        sb.append(entriesByClass);
        sb.append('}');
        return sb.toString();
    }

}
