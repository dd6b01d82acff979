/*
 * Models the message that opens Diffie-Hellman key exchange and carries the exchanged value e. An
 * instance is built either directly from e or by readFrom. readFrom parses only the mpint that
 * follows the type byte, while writeTo emits the type through the superclass and then e, so the
 * two mirror each other.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Initializes Diffie-Hellman key exchange
 *
 * <table border="1">
 *   <tr>
 *     <td>type</td>
 *     <td>type = <b>byte</b>0x1e</td>
 *   </tr>
 *   <tr>
 *     <td>exchanged value e</td>
 *     <td>e = <b>mpint</b>public value</td>
 *   </tr>
 * </table>
 */
public class SshMsgKexDhInit extends Message {

    public static final int TYPE = 0x1e;

    private final BigInteger publicValue;

    private static String label;

    static {
        // the text is stored XOR-encoded with a five-value key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 13 : i % 5 == 1 ? 71 : i % 5 == 2 ? 56 : i % 5 == 3 ? 28 : 20));
        }
        label = new String(chars).intern();
    }

    public SshMsgKexDhInit(BigInteger publicValue) {
        super(TYPE);
        // readFrom also builds through this constructor, so parsed and directly built messages go
        // through the same check.
        Checks.checkNotNull(publicValue);
        this.publicValue = publicValue;
    }

    public BigInteger getE() {
        return publicValue;
    }

    public static SshMsgKexDhInit readFrom(InputStream in) throws IOException {
        Checks.checkNotNull(in);
        // Only the mpint is read here, so the stream must already be positioned past the type
        // byte.
        BigInteger publicValue = SshMpint.readBigIntegerFrom(in);
        return new SshMsgKexDhInit(publicValue);
    }

    public String toString() {
        // The static label is followed by e in decimal, as BigInteger prints itself.
        return new StringBuffer(label).append(publicValue).toString();
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshMpint.writeBigIntegerTo(publicValue, out);
    }
}
