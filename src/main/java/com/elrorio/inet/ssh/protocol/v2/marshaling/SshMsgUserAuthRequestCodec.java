/*
 * Reads and writes user-authentication request messages. It handles the shared header itself and
 * hands the method-specific body to a MethodCodec taken from registered entries. read parses
 * username, service name and method name, then finds the entry by method name. write finds the
 * entry by the request's exact runtime class and emits the header followed by the entry's body. If
 * read cannot decode a body, it does not fail: it stores the remaining bytes in an
 * SshMsgUserAuthRequestUnknown.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestUnknown;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class SshMsgUserAuthRequestCodec implements Codec<Message> {

    /**
     * Keyed by wire method name. A later entry with the same name replaces the earlier one.
     */
    private final Map<String, SshMsgUserAuthRequestCodec$Entry> entriesByMethod;
    /**
     * Holds one key for each class in an entry's messageClasses. Lookups use getClass, so a
     * subclass is found only if it is registered itself.
     */
    private final Map<Class, SshMsgUserAuthRequestCodec$Entry> entriesByClass;
    private static final String[] STRINGS;

    // decodes the string table, read in two parts with different keys
    static {
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0014';
        int index = -1;
        int key = 48;
        boolean lastPart = false;
        while (dataLength > 0) {
            index++;
            char[] chars = data.substring(index, index + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 83;
                        break;
                    case 1:
                        mask = 4;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 4;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 100;
                        break;
                    default:
                        mask = 46;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < dataLength) {
                chunkLength = data.charAt(index);
                continue;
            }
            // When the first run of chunks ends, data, chunk length and key are reset once and
            // lastPart is set. The second run appends to the same array, and the loop stops when
            // that run ends.
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0011';
            index = -1;
            key = 12;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    public SshMsgUserAuthRequestCodec(SshMsgUserAuthRequestCodec$Entry... entries) {
        this.entriesByMethod = new HashMap<String, SshMsgUserAuthRequestCodec$Entry>();
        this.entriesByClass = new HashMap<Class, SshMsgUserAuthRequestCodec$Entry>();
        set(entries);
    }

    /**
     * Registers each entry in both maps and returns this for chaining. It can also be called after
     * construction to add or replace methods.
     */
    public SshMsgUserAuthRequestCodec set(SshMsgUserAuthRequestCodec$Entry... entries) {
        for (SshMsgUserAuthRequestCodec$Entry entry : entries) {
            entriesByMethod.put(entry.method, entry);
            for (Class clazz : entry.messageClasses) {
                entriesByClass.put(clazz, entry);
            }
        }
        return this;
    }

    @Override
    public Message read(InputStream inputStream) throws IOException {
        // The header is consumed before an entry is chosen: username as UTF-8, then service and
        // method names as US-ASCII. The method codec therefore starts reading at the body.
        final String username = StringCodec.readUtf8Value(inputStream);
        final String serviceName = StringCodec.readUsAsciiValue(inputStream);
        final String method = StringCodec.readUsAsciiValue(inputStream);
        try {
            return findEntry(method).codec.read(inputStream, username, serviceName);
        } catch (Exception e) {
            byte[] remainingBytes = StreamUtils.readToByteArray(inputStream);
            return new SshMsgUserAuthRequestUnknown(username, serviceName, method, remainingBytes);
        }
    }

    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {
        // A message that is not a user-authentication request fails here with ClassCastException.
        SshMsgUserAuthRequest request = (SshMsgUserAuthRequest) message;
        SshMsgUserAuthRequestCodec$Entry entry = findEntry(request);
        StringCodec.writeUtf8Value(request.username, outputStream);
        StringCodec.writeUsAsciiValue(request.serviceName, outputStream);
        // The method name comes from the entry, not from the request, so the class registration
        // decides which method name goes on the wire.
        StringCodec.writeUsAsciiValue(entry.method, outputStream);
        entry.codec.write(request, outputStream);
    }

    @Override
    public String toString() {
        return STRINGS[3] +
            entriesByMethod +
            STRINGS[2] + entriesByClass +
            '}';
    }

    /**
     * If MessageCodec.isFlagSet() is true, the result may be null. Otherwise an unregistered
     * method throws IllegalArgumentException, which read catches.
     */
    private SshMsgUserAuthRequestCodec$Entry findEntry(String method) {
        boolean initialized = MessageCodec.isFlagSet();
        SshMsgUserAuthRequestCodec$Entry entry = entriesByMethod.get(method);
        if (initialized) {
            return entry;
        }
        if (entry != null) {
            return entry;
        }
        throw new IllegalArgumentException(STRINGS[0] + method);
    }

    /**
     * The class lookup follows the same flag rule. Its IllegalArgumentException is not caught by
     * write.
     */
    private SshMsgUserAuthRequestCodec$Entry findEntry(SshMsgUserAuthRequest request) {
        boolean initialized = MessageCodec.isFlagSet();
        SshMsgUserAuthRequestCodec$Entry entry = entriesByClass.get(request.getClass());
        if (initialized) {
            return entry;
        }
        if (entry != null) {
            return entry;
        }
        throw new IllegalArgumentException(STRINGS[1] + request.getClass());
    }

}
