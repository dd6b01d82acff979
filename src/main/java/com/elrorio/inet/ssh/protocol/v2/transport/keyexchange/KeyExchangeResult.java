package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.crypto.Digest;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.KeyFactory;
import com.elrorio.util.Preconditions;

import java.security.PublicKey;

public class KeyExchangeResult {

    public final Digest hash;
    public final byte[] sharedSecret;
    public final byte[] exchangeHash;
    public final PublicKey hostKey;
    private static final String[] labels;

    public KeyExchangeResult(Digest hash, byte[] sharedSecret, byte[] exchangeHash, PublicKey hostKey) {
        Preconditions.checkNotNull(hash);
        this.hash = hash;
        Preconditions.checkNotNull(sharedSecret);
        this.sharedSecret = sharedSecret;
        Preconditions.checkNotNull(exchangeHash);
        this.exchangeHash = exchangeHash;
        this.hostKey = hostKey;
    }

    public KeyFactory asKeyFactory(byte[] ivSuffix) {
        return new KeyFactory(hash, sharedSecret, exchangeHash, ivSuffix);
    }

    @Override
    public String toString() {
        return labels[1] +
                this.hash +
                labels[0] + "***" +
                labels[2] + "***" +
                labels[3] + this.hostKey +
                '}';
    }

    // Decodes the string table used by toString.
    static {
        String[] strings = new String[4];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u000f';
        int offset = -1;
        outer:
        while (true) {
            int key = 20;
            offset++;
            String chunk = data.isEmpty() ? "" : data.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 86;
                            break;
                        case 1:
                            mask = 42;
                            break;
                        case 2:
                            mask = 120;
                            break;
                        case 3:
                            mask = 123;
                            break;
                        case 4:
                            mask = 19;
                            break;
                        case 5:
                            mask = 113;
                            break;
                        default:
                            mask = 16;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                String decoded = new String(chars).intern();
                switch (pass) {
                    case 0:
                        strings[count++] = decoded;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            break;
                        }
                        labels = strings;
                        break outer;
                    default:
                        strings[count++] = decoded;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u000f';
                        offset = -1;
                        break;
                }
                key = 104;
                offset++;
                chunk = data.isEmpty() ? "" : data.substring(offset, offset + chunkLength);
                pass = 0;
            }
        }
    }
}
