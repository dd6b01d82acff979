package com.elrorio.inet.http.protocol.marshaling;

import java.util.Arrays;

class ChunkCodec$Header {

    public final int length;
    public final String[] extensions;

    private ChunkCodec$Header(int length, String... extensions) {

        this.length = length;
        this.extensions = extensions;
    }

    @Override
    public String toString() {

        final StringBuilder builder = new StringBuilder();
        return builder.append(strings[0]).append(length).append(strings[1])
            .append(Arrays.toString(extensions)).append('}').toString();

    }

    // entry point used by ChunkCodec
    ChunkCodec$Header(int length, String[] extensions, ChunkCodec$1 tag) {
        this(length, extensions);
    }

    private static final String[] strings;

    // decodes the packed literals used by toString
    static {
        String[] decoded = new String[2];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u000e';
        int position = -1;

        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 55;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 38;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 104;
                        break;
                    case 5:
                        mask = 15;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (101 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
    }
}
