/*
 * Decodes bytes with the Telnet's character set. It uses the platform default when no character
 * set is set or the named one cannot decode.
 */
package com.elrorio.inet.telnet;

import java.io.InputStream;

public class Telnet$DefaultDecoder
extends Telnet$ByteDecoder {

    public Telnet$DefaultDecoder(Telnet telnet) {
        super(telnet);
    }

    @Override
    public String getDecodedString(byte[] b, InputStream stream) {
        String string = "";
        try {
            String charEncoding = this.telnet.getCharacterSet();
            string = charEncoding == null ? new String(b) : new String(b, charEncoding);
        }
        catch (Exception e) {
            string = new String(b);
        }
        return string;
    }
}
