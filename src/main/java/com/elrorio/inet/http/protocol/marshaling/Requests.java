/*
 * Builds the default table of nine Entry objects pairing method names with request message
 * classes, and loads it into a RequestCodec. The static initializer fills the names in two passes
 * over two data strings with different starting chunk lengths and key constants. It then assigns
 * them to classes by index, and init hands the finished table to RequestCodec.set.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.inet.http.protocol.messages.ConnectRequest;
import com.elrorio.inet.http.protocol.messages.DeleteRequest;
import com.elrorio.inet.http.protocol.messages.GetRequest;
import com.elrorio.inet.http.protocol.messages.HeadRequest;
import com.elrorio.inet.http.protocol.messages.OptionsRequest;
import com.elrorio.inet.http.protocol.messages.PatchRequest;
import com.elrorio.inet.http.protocol.messages.PostRequest;
import com.elrorio.inet.http.protocol.messages.PutRequest;
import com.elrorio.inet.http.protocol.messages.TraceRequest;

public class Requests {

    /**
     * Passed as-is to set by init; each codec copies the entries into its own maps.
     */
    public static final RequestCodec.Entry[] ENTRIES;

    // Decodes the obfuscated method names, stored in two parts with different keys
    static {
        // One slot per request class; pre-filled so every Entry receives a non-null name.
        String[] names = new String[9];
        java.util.Arrays.fill(names, "");
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = 7;
        int key = 43;
        // Flips after the first string is exhausted, so the loop makes exactly one switch before
        // it ends.
        boolean secondPart = false;
        int pos = -1;
        while (length > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int n = chars.length, i = 0; i < n; ++i) {
                chars[i] ^= key ^ (i % 7 == 0 ? ']' : (i % 7 == 1 ? '\t' : (i % 7 == 2 ? 'O' : (
                        i % 7 == 3 ? 24 : (i % 7 == 4 ? 'E' : (i % 7 == 5 ? 'F' : 'I'))))));
            }
            names[count++] = new String(chars).intern();
            // After a chunk, the loop continues in one of three ways. It reads the next length if
            // data remains, or moves once to the second string (pos reset to -1, length 3, key
            // 56), or stops.
            if ((pos += chunkLength) < length) {
                chunkLength = data.charAt(pos);
            } else if (!secondPart) {
                secondPart = true;
                data = "";
                length = data.length();
                chunkLength = 3;
                key = 56;
                pos = -1;
            } else {
                break;
            }
        }
        // Indices do not follow class order: names[7] goes with GetRequest, names[1] with
        // TraceRequest, names[8] with PostRequest.
        ENTRIES = new RequestCodec.Entry[]{new RequestCodec.Entry(
                names[0], ConnectRequest.class), new RequestCodec.Entry(names[2],
                DeleteRequest.class), new RequestCodec.Entry(names[7], GetRequest.class),
                new RequestCodec.Entry(names[6], HeadRequest.class),
                new RequestCodec.Entry(names[4], OptionsRequest.class),
                new RequestCodec.Entry(names[3], PatchRequest.class),
                new RequestCodec.Entry(names[8], PostRequest.class),
                new RequestCodec.Entry(names[5], PutRequest.class),
                new RequestCodec.Entry(names[1], TraceRequest.class)};
    }

    /**
     * Discards any entries the codec already held and returns the same codec instance.
     */
    public static RequestCodec init(RequestCodec codec) {
        return codec.set(ENTRIES);
    }

    private Requests() {
    }
}
