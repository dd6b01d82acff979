package com.elrorio.inet.telnet;

import java.io.InputStream;

public class Telnet$EUCKoreanDecoder
extends Telnet$ByteDecoder {
    private static final String[] charsetNames;

    static {
        String[] stringArray = new String[2];
        java.util.Arrays.fill(stringArray, "");
        int n = 0;
        String string3 = "";
        int length = "".length();
        char c = '\u0006';
        int pos = -1;
        while (length > 0) {
            pos++;
            char[] ch = string3.substring(pos, pos + c).toCharArray();
            for (int i = 0; i < ch.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 96;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 50;
                        break;
                    case 5:
                        mask = 98;
                        break;
                    default:
                        mask = 23;
                }
                ch[i] = (char) (ch[i] ^ (102 ^ mask));
            }
            stringArray[n++] = new String(ch).intern();
            if ((pos += c) < length) {
                c = string3.charAt(pos);
                continue;
            }
            break;
        }
        charsetNames = stringArray;
    }

    public Telnet$EUCKoreanDecoder(Telnet telnet) {
        super(telnet);
    }

    @Override
    public String getDecodedString(byte[] b, InputStream stream) {
        byte[] bl2 = null;
        try {
            int x = b[0] & 0xFF;
            // lead byte of a two-byte sequence
            if (x >= 161 && x <= 254) {
                bl2 = this.getBytes(1, stream);
            }
            if (bl2 == null) return new String(b, charsetNames[0]);
            bl2[0] = b[0];
            return new String(bl2, charsetNames[1]);

        }
        catch (Exception e) {
            return new String(b);

        }
    }
}
