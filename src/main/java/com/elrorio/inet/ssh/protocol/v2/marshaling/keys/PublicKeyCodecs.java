package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.PublicKeyAlgorithm;
import com.elrorio.util.security.SecurityProviders;

import java.security.Provider;

public class PublicKeyCodecs {
    private static final String[] strings;

    // Decodes the class's string constants in two segments.
    static {
        String[] decoded = new String[6];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u0003';
        int offset = -1;
        decode:
        while (true) {
            int seed = 101;
            offset++;
            String part = encoded.isEmpty() ? "" : encoded.substring(offset, offset + partLength);
            boolean lastSegment = false;
            while (true) {
                char[] chars = part.toCharArray();
                for (int pos = 0; pos < chars.length; pos++) {
                    int key;
                    switch (pos % 7) {
                        case 0:
                            key = 85;
                            break;
                        case 1:
                            key = 94;
                            break;
                        case 2:
                            key = 2;
                            break;
                        case 3:
                            key = 42;
                            break;
                        case 4:
                            key = 49;
                            break;
                        case 5:
                            key = 98;
                            break;
                        default:
                            key = 73;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (seed ^ key));
                }
                decoded[count++] = new String(chars).intern();
                if ((offset += partLength) < encodedLength) {
                    partLength = encoded.charAt(offset);
                    if (!lastSegment) {
                        continue decode;
                    }
                } else if (lastSegment) {
                    strings = decoded;
                    break decode;
                } else {
                    encoded = "";
                    encodedLength = "".length();
                    partLength = '\u0003';
                    offset = -1;
                }
                seed = 9;
                offset++;
                part = encoded.isEmpty() ? "" : encoded.substring(offset, offset + partLength);
                lastSegment = true;
            }
        }
    }

    public static PublicKeyCodec init(PublicKeyCodec codec)  {
        return init(codec, SecurityProviders.getDefaultProvider());
    }

    public static PublicKeyCodec init(PublicKeyCodec codec, String provider) {
        for (PublicKeyAlgorithm algorithm : PublicKeyAlgorithm.values()) {
            String keyAlgorithm = algorithm.keyAlgorithm;
            int kind = -1;
            switch (keyAlgorithm.hashCode()) {
                case 2206:
                    if (keyAlgorithm.equals(strings[3])) {
                        kind = 2;
                    }
                    break;
                case 67986:
                    if (keyAlgorithm.equals(strings[2])) {
                        kind = 1;
                    }
                    break;
                case 81440:
                    if (keyAlgorithm.equals(strings[0])) {
                        kind = 0;
                    }
                    break;
                default:
                    break;
            }
            switch (kind) {
                case 0:
                    codec.set(new PublicKeyCodec$Entry(algorithm.identifier, RsaPublicKeyCodec.codecFor(provider)));
                    break;
                case 1:
                    codec.set(new PublicKeyCodec$Entry(algorithm.identifier, DsaPublicKeyCodec.codecFor(provider)));
                    break;
                case 2:
                    codec.set(new PublicKeyCodec$Entry(algorithm.identifier, EcPublicKeyCodec.codecFor(provider)));
                    break;
                default:
                    break;
            }
        }
        return codec;
    }

    public static PublicKeyCodec init(PublicKeyCodec codec, Provider provider) {
        for (PublicKeyAlgorithm algorithm : PublicKeyAlgorithm.values()) {
            String keyAlgorithm = algorithm.keyAlgorithm;
            int kind = -1;
            switch (keyAlgorithm.hashCode()) {
                case 2206:
                    if (keyAlgorithm.equals(strings[5])) {
                        kind = 2;
                    }
                    break;
                case 67986:
                    if (keyAlgorithm.equals(strings[1])) {
                        kind = 1;
                    }
                    break;
                case 81440:
                    if (keyAlgorithm.equals(strings[4])) {
                        kind = 0;
                    }
                    break;
                default:
                    break;
            }
            switch (kind) {
                case 0:
                    codec.set(new PublicKeyCodec$Entry(algorithm.identifier, RsaPublicKeyCodec.codecFor(provider)));
                    break;
                case 1:
                    codec.set(new PublicKeyCodec$Entry(algorithm.identifier, DsaPublicKeyCodec.codecFor(provider)));
                    break;
                case 2:
                    codec.set(new PublicKeyCodec$Entry(algorithm.identifier, EcPublicKeyCodec.codecFor(provider)));
                    break;
                default:
                    break;
            }
        }
        return codec;
    }

    private PublicKeyCodecs() {
    }
}
