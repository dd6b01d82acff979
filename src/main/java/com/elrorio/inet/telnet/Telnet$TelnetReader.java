package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.InputStream;

public class Telnet$TelnetReader
implements Runnable {
    final Telnet telnet;
    private static final String[] charsetNames;

    static {
        String[] stringArray = new String[3];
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
                        mask = 9;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 8;
                        break;
                    case 4:
                        mask = 10;
                        break;
                    case 5:
                        mask = 110;
                        break;
                    default:
                        mask = 23;
                }
                ch[i] = (char) (ch[i] ^ (30 ^ mask));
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
    InputStream input;
    private Telnet$ByteDecoder decoder;

    public Telnet$TelnetReader(Telnet telnet, InputStream input) {
        this.telnet = telnet;
        this.input = input;
        String charSet = telnet.getCharacterSet();
        if (charSet == null) {
            this.decoder = new Telnet$DefaultDecoder(telnet);
        } else {
            charSet = charSet.trim().toLowerCase();
            this.decoder = charSet.equals(charsetNames[0]) || charSet.equals(charsetNames[2]) ? new Telnet$UTF8Decoder(telnet) : (charSet.equals(charsetNames[1]) ? new Telnet$EUCKoreanDecoder(telnet) : new Telnet$DefaultDecoder(telnet));
        }
    }

    @Override
    public void run() {
        byte[] b = new byte[1];
        try {
            int cnt;
            while ((cnt = this.input.read(b)) != -1 && cnt != 0) {
                this.telnet.fireDataReceived(this.decoder.getDecodedString(b, this.input));
            }
        }
        catch (IOException e) {
            // the connection is closed below
        }
        finally {
            this.telnet.disconnect();
        }
    }
}
