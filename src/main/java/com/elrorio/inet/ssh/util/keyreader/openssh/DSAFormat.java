package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * DSA key format types used by OpenSSH client.
 */
public class DSAFormat extends OpenSSHFormat {

    private static final String algorithm;
    private static final String[] strings;

    @Override
    protected String getAlgorithm() {
        return strings[1];
    }
    
    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(record.
                getKeyPairData()));

        Message[] messages = OpenSshNewFormat.getMessages(); 
        
        reader.readByte();
        reader.readLength();
        reader.readByte();
        reader.readBigInteger();
        reader.readByte();
        BigInteger p = reader.readBigInteger();
        Message[] messages1 = messages;
        reader.readByte();
        BigInteger q = reader.readBigInteger();
        reader.readByte();
        BigInteger g = reader.readBigInteger();
        reader.readByte();
        BigInteger y = reader.readBigInteger();
        reader.readByte();
        BigInteger x = reader.readBigInteger();

        KeyPairSpec keyPairSpec = new KeyPairSpec(strings[0], new DSAPublicKeySpec(y, p, q, g),
                new DSAPrivateKeySpec(x, p, q, g));

        if (Message.getMarker() == null) {
            messages1 = new Message[4];
            OpenSshNewFormat.setMessages(messages1);
        }

        return keyPairSpec;
    }

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0003';
        int offset = -1;
        outer:
        while (true) {
            offset++;
            char[] chars = (packed.isEmpty() ? "" : packed.substring(offset, offset + chunkLength)).toCharArray();
            int pos = 0;
            while (true) {
                if (chars.length <= pos) {
                    decoded[count++] = new String(chars).intern();
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                    }
                    strings = decoded;
                    algorithm = DSAFormat.strings[1];
                    break outer;
                }
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 31;
                        break;
                    case 1:
                        key = 117;
                        break;
                    case 2:
                        key = 102;
                        break;
                    case 3:
                        key = 1;
                        break;
                    case 4:
                        key = 61;
                        break;
                    case 5:
                        key = 16;
                        break;
                    default:
                        key = 37;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (2 ^ key));
                pos++;
            }
        }
    }

}
