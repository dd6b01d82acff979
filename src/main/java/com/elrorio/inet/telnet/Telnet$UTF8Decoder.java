package com.elrorio.inet.telnet;

import java.io.InputStream;

public class Telnet$UTF8Decoder
extends Telnet$ByteDecoder {
    private static final String[] charsetNames;

    static {
        String[] stringArray = new String[2];
        java.util.Arrays.fill(stringArray, "");
        int n = 0;
        String string3 = "";
        int length = "".length();
        char c = '\u0005';
        int pos = -1;
        while (length > 0) {
            pos++;
            char[] ch = string3.substring(pos, pos + c).toCharArray();
            for (int i = 0; i < ch.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 22;
                        break;
                    case 1:
                        mask = 50;
                        break;
                    case 2:
                        mask = 13;
                        break;
                    case 3:
                        mask = 14;
                        break;
                    case 4:
                        mask = 12;
                        break;
                    case 5:
                        mask = 49;
                        break;
                    default:
                        mask = 39;
                }
                ch[i] = (char) (ch[i] ^ (70 ^ mask));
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

    public Telnet$UTF8Decoder(Telnet telnet) {
        super(telnet);
    }

    @Override
    public String getDecodedString(byte[] b, InputStream inputStream) {
        String string = "";
        int n = 0;
        int nn = 3;
        byte[] b1 = null;
        try {
            switch (b[n] & 0xF0) {
                case 240: {
                    b1 = this.getBytes(nn, inputStream);
                    break;
                }
                default: {
                    switch (b[n] & 0xE0) {
                        case 224: {
                            b1 = this.getBytes(2, inputStream);
                            break;
                        }
                        default: {
                            switch (b[n] & 0xC0) {
                                case 192: {
                                    b1 = this.getBytes(1, inputStream);
                                }
                            }
                        }
                    }
                }
            }
            if (b1 == null) {
                string = new String(b, charsetNames[1]);
            } else {
                b1[n] = b[n];
                string = new String(b1, charsetNames[0]);
            }
        }
        catch (Exception e) {
            string = new String(b);
        }
        return string;
    }
}
