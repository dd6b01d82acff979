package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.PublicKeyAlgorithm;

public class SignatureCodecs {
    private static final String[] strings;

    // Decodes the class's string constants.
    static {
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u0003';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = (encoded.isEmpty() ? "" : encoded.substring(offset, offset + partLength)).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 101;
                        break;
                    case 1:
                        key = 96;
                        break;
                    case 2:
                        key = 47;
                        break;
                    case 3:
                        key = 109;
                        break;
                    case 4:
                        key = 123;
                        break;
                    case 5:
                        key = 53;
                        break;
                    default:
                        key = 84;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (52 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < encodedLength) {
                partLength = encoded.charAt(offset);
                continue;
            }
            strings = decoded;
            break;
        }
    }

    public static SignatureCodec init(SignatureCodec codec) {
        for (PublicKeyAlgorithm algorithm : PublicKeyAlgorithm.values()) {
            String keyAlgorithm = algorithm.keyAlgorithm;
            int kind = -1;
            switch (keyAlgorithm.hashCode()) {
                case 2206:
                    if (keyAlgorithm.equals(strings[1])) {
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
                    codec.set(new SignatureCodec$Entry(algorithm.identifier, new RsaSignatureCodec()));
                    break;
                case 1:
                    codec.set(new SignatureCodec$Entry(algorithm.identifier, new DsaSignatureCodec()));
                    break;
                case 2:
                    codec.set(new SignatureCodec$Entry(algorithm.identifier, new EcSignatureCodec()));
                    break;
                default:
                    break;
            }
        }
        return codec;
    }

    private SignatureCodecs() {
    }
}
