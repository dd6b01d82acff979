/*
 * Wraps a fixed pair of input and output streams behind the StreamProvider interface, where either
 * stream may be null to mark that direction as unavailable. readAllowed and writeAllowed report
 * whether each stream is non-null, and the getters throw IOException for a missing one, so callers
 * should check first. The same stream instances are returned on every call, so closing one closes
 * it for every later caller.
 */
package com.elrorio.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultStreamProvider implements StreamProvider {
    private final InputStream input;
    private final OutputStream output;

    /**
     * Neither argument is checked here; a null simply disables that direction.
     */
    public DefaultStreamProvider(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }

    @Override
    public boolean writeAllowed() {
        return output != null;
    }

    @Override
    public boolean readAllowed() {
        return input != null;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (input == null) {
            // A missing stream raises an IOException rather than returning null, so callers never
            // receive null from this getter.
            throw new IOException(strings[1]);
        }
        return input;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (output == null) {
            throw new IOException(strings[2]);
        }
        return output;
    }

    @Override
    public String toString() {
        // Joins table entries with each stream's own toString between them and ends with a closing
        // brace.
        return new StringBuilder()
            .append(strings[3]).append(input)
            .append(strings[0]).append(output)
            .append('}')
            .toString();
    }

    private static final String strings[];

    // Decodes the obfuscated string table, which is stored in two parts with different seeds.
    static {
        String decoded[] = new String[4];
        // Every slot starts as an empty string, so a slot the loop never fills is not null.
        java.util.Arrays.fill(decoded, "");
        int index = 0;
        String raw = "";
        int rawLength = raw.length();
        char scale = 6;
        int start = -1;
        int seed = 111;
        boolean secondPart = false;
        for (; rawLength > 0;) {
            // Each chunk begins one past the length character that preceded it, and that
            // character's value gives the chunk's length.
            char data[] = raw.substring(++start, start + scale).toCharArray();
            for (int i = 0; i < data.length; i++) {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 112;
                        break;
                    case 1:
                        key = 52;
                        break;
                    case 2:
                        key = 28;
                        break;
                    case 3:
                        key = 22;
                        break;
                    case 4:
                        key = 100;
                        break;
                    case 5:
                        key = 98;
                        break;
                    default:
                        key = 34;
                        break;
                }
                // Each character is XORed with the part's seed combined with one of seven keys
                // picked by its position modulo seven.
                data[i] = (char) (data[i] ^ (seed ^ key));
            }
            decoded[index++] = new String(data).intern();
            start += scale;
            if (start < rawLength) {
                scale = raw.charAt(start);
                continue;
            }
            // After the first part is used up, the loop restarts on a second part with its own
            // seed and first chunk length, and stops once that part is used up too.
            if (secondPart)
                break;
            raw = "";
            rawLength = raw.length();
            scale = 22;
            start = -1;
            seed = 33;
            secondPart = true;
        }
        strings = decoded;
    }
}
