/*
 * Reads and writes HTTP request messages, using a registry of Entry objects kept in two maps: one
 * keyed by method name and one keyed by request class. Reading consumes the request line and
 * headers, picks a class by method name (falling back to UnknownRequest), and builds the message
 * reflectively, handing over the rest of the stream as its body. Writing looks up the entry by the
 * message's exact runtime class, then emits the request line, the headers and the copied body. set
 * replaces the whole registry, so it must run before read or write can resolve any registered
 * method.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.inet.http.protocol.messages.Header;
import com.elrorio.inet.http.protocol.messages.Message;
import com.elrorio.inet.http.protocol.messages.RequestMessage;
import com.elrorio.inet.http.protocol.messages.UnknownRequest;
import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.reflection.ReflectionUtils;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RequestCodec implements Codec<Message> {

    /**
     * Chunk size passed to StreamUtils.copy when streaming a body: 64 * 1024 = 65536.
     */
    private static final int maxBufferSize = 64 * 1024;

    /**
     * Filled together with entriesByClass by set; with duplicate keys, the later entry wins in
     * each map separately.
     */
    private final Map<String, Entry> entriesByMethod;
    private final Map<Class, Entry> entriesByClass;

    /**
     * With no entries, every method reads as UnknownRequest and every write throws IOException.
     */
    public RequestCodec(Entry... entries) {
        this.entriesByMethod = new HashMap<String, Entry>();
        this.entriesByClass = new HashMap<Class, Entry>();
        set(entries);
    }

    /**
     * Both maps are cleared first, so each call replaces the registry rather than merging. Given
     * Entry("X", A) then Entry("X", B), method X maps to B while class A still maps to the first
     * entry. Returns this for chaining.
     */
    public RequestCodec set(Entry... entries) {
        entriesByMethod.clear();
        entriesByClass.clear();
        for (Entry entry : entries) {
            entriesByMethod.put(entry.method, entry);
            entriesByClass.put(entry.requestClass, entry);
        }
        return this;
    }

    @Override
    public Message read(InputStream is) throws IOException {
        // The three tokens must be read in this order because the stream is consumed sequentially:
        // the method up to a space, the URI up to a space, then the version up to CRLF.
        String method = LineCodec.readStringSpace(StandardCharsets.US_ASCII, is);
        Entry entry = findEntryByMethod(method);

        String uri = LineCodec.readStringSpace(StandardCharsets.US_ASCII, is);
        String version = LineCodec.readStringCRLF(StandardCharsets.US_ASCII, is);
        // After the headers the stream is positioned at the start of the body.
        Header[] headers = HeadersCodec.readValue(is);

        try {
            // The method token itself is not passed to the constructor, so an UnknownRequest keeps
            // only the URI, version and headers.
            Class requestClass = entry == null ? UnknownRequest.class : entry.requestClass;
            // The constructor receives its arguments in this order: URI (null becomes ""),
            // version, headers, and the live stream as the body source. Any reflection or
            // constructor failure is rethrown as an IOException.
            return (Message) ReflectionUtils.newInstance(requestClass, new Object[]{ uri == null ? "" : uri, version, headers, is });
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public void write(Message request, OutputStream os) throws IOException {
        // Throws ClassCastException if the message is not a RequestMessage.
        RequestMessage requestMessage = (RequestMessage) request;
        // The lookup matches the exact class, so a subclass of a registered class is not found.
        Entry entry = findEntry(requestMessage);

        // Fills formats[0] with the method, URI and protocol version.
        String requestLine = String.format(formats[0], entry.method, requestMessage.uri, requestMessage.protocolVersion);
        LineCodec.writeStringCRLF(requestLine, StandardCharsets.US_ASCII, os);

        HeadersCodec.writeValue(requestMessage.headers, os);
        // The body is written last, after the headers, in chunks of at most maxBufferSize bytes.
        StreamUtils.copy(requestMessage.body, os, maxBufferSize);
    }

    private Entry findEntry(RequestMessage requestMessage) throws IOException {
        Entry entry = entriesByClass.get(requestMessage.getClass());
        if (entry == null) {
            // Fills formats[1] with the unregistered class.
            throw new IOException(String.format(formats[1], requestMessage.getClass()));
        }
        return entry;
    }

    /**
     * Returns null when no entry is registered under the name.
     */
    private Entry findEntryByMethod(String method) {
        return entriesByMethod.get(method);
    }

    /**
     * Index 0 holds the request-line format used by write, and index 1 holds the message for an
     * unregistered class.
     */
    private static final String[] formats;

    // Decodes the obfuscated string table
    static {
        String[] decoded = new String[2];
        // Pre-filling guarantees that any slot the loop does not reach still holds a non-null
        // string.
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = 8;
        int pos = -1;
        while (length > 0) {
            pos++;
            // With pos starting at -1, the first chunk covers positions 0 to 7. The char at
            // position 8 then gives the next chunk's length, and that chunk starts at 9.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int n = chars.length, i = 0; i < n; ++i) {
                // The XOR mask depends on the char's position within the chunk modulo 7, combined
                // with the constant 58.
                chars[i] ^= 58 ^ (i % 7 == 0 ? '\t' : (i % 7 == 1 ? 17 : (
                        i % 7 == 2 ? 'Z' : (i % 7 == 3 ? 6 : (
                                i % 7 == 4 ? '\\' : (i % 7 == 5 ? '~' : 31))))));
            }
            decoded[count++] = new String(chars).intern();
            // The loop stops once pos passes the end of the data; otherwise the char at pos is
            // read as the next length and skipped by the increment at the loop top.
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = data.charAt(pos);
        }
        formats = decoded;
    }

    /**
     * Associates an HTTP method name with its request message class.
     */
    public static class Entry {

        /**
         * Both fields are final and checked non-null, so the two codec maps never receive null
         * keys.
         */
        public final String method;
        public final Class requestClass;

        public Entry(String method, Class requestClass) {
            Preconditions.checkNotNull(method);
            this.method = method;
            Preconditions.checkNotNull(requestClass);
            this.requestClass = requestClass;
        }

        private static final String[] textParts;

        /**
         * Static, so one array is shared by every Entry; the static initializer installs a fresh
         * two-element array.
         */
        private static int[] key;

        // Decodes the obfuscated string table
        static {
            setKey(new int[2]);
            String[] decoded = new String[2];
            java.util.Arrays.fill(decoded, "");
            int count = 0;
            String data = "";
            int length = data.length();
            char chunkLength = 15;
            int pos = -1;
            while (length > 0) {
                pos++;
                char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
                for (int n = chars.length, i = 0; i < n; ++i) {
                    chars[i] ^= 21 ^ (i % 7 == 0 ? 16 : (i % 7 == 1 ? 78 : (i % 7 == 2 ?
                            17 : (i % 7 == 3 ? 22 : (i % 7 == 4 ? 'n' : (i % 7 == 5 ?
                                    'u' : 22))))));
                }
                decoded[count++] = new String(chars).intern();
                if ((pos += chunkLength) >= length) {
                    break;
                }
                chunkLength = data.charAt(pos);
            }
            textParts = decoded;
        }

        /**
         * Output is textParts[0], the method, a quote, textParts[1], the class, then a closing
         * brace.
         */
        @Override
        public String toString() {
            return new StringBuilder().append(textParts[0]).append(method).append('\'')
                .append(textParts[1]).append(
                    requestClass).append('}').toString();
        }

        /**
         * Stores the caller's array reference without copying, so later changes made through it
         * are visible to getKey.
         */
        public static void setKey(int[] key) {
            Entry.key = key;
        }

        public static int[] getKey() {
            return key;
        }
    }

}
