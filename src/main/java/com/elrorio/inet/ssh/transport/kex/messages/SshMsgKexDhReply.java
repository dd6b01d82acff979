/*
 * Models the server's Diffie-Hellman reply, which holds the host key K_S, the exchanged value f
 * and the signature. readFrom reads these three fields in the same order that writeTo writes them
 * after the type byte. Both a parsed reply and a directly built one pass through the constructor,
 * so both get the same argument checks.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Contains key exchange results
 *
 * <table border="1">
 *   <tr>
 *    <td>type</td>
 *    <td>type = <b>byte</b>0x1f</td>
 *  </tr>
 *  <tr>
 *    <td>host key</td>
 *    <td>K_S = <b>string</b>publicKey</td>
 *  </tr>
 *  <tr>
 *    <td>exchanged value f</td>
 *    <td>f = <b>mpint</b>public value</td>
 *  </tr>
 *  <tr>
 *    <td>signature</td>
 *    <td>sig = <b>string</b>signature</td>
 *  </tr>
 * </table>
 */
public class SshMsgKexDhReply extends com.elrorio.inet.ssh.transport.Message {
    /**
     * Decimal 31 is the same value as the 0x1f byte shown in the table above.
     */
    public static final int TYPE = 31;

    /**
     * The byte arrays are stored as given and the getters return those same array objects, so any
     * change a caller makes to them shows through this message.
     */
    private final byte[] serverHostKey;

    private final BigInteger publicValue;

    private final byte[] signature;

    public static boolean flag;

    private static String[] labels;

    static {
        // the texts are stored XOR-encoded with a five-value key
        String[] texts = new String[2];
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 83 : i % 5 == 1 ? 30 : i % 5 == 2 ? 71 : i % 5 == 3 ? 15 : 60));
        }
        texts[0] = new String(chars).intern();
        char[] chars1 = "".toCharArray();
        for (int i = 0; i < chars1.length; i++) {
            chars1[i] = (char) (chars1[i] ^ (i % 5 == 0 ? 83 : i % 5 == 1 ? 30 : i % 5 == 2 ? 71 : i % 5 == 3 ? 15 : 60));
        }
        texts[1] = new String(chars1).intern();
        labels = texts;
    }

    /**
     * Each argument is passed to Checks.checkNotNull before any field is assigned.
     */
    public SshMsgKexDhReply(byte[] serverHostKey, BigInteger publicValue, byte[] signature) {
        super(TYPE);
        boolean flag = SshMsgKexDhReply.flag;
        Checks.checkNotNull(serverHostKey);
        Checks.checkNotNull(publicValue);
        Checks.checkNotNull(signature);
        this.serverHostKey = serverHostKey;
        this.publicValue = publicValue;
        this.signature = signature;
        if (flag) {
            Checks.flag = !Checks.flag;
        }
    }

    public BigInteger getF() {
        return publicValue;
    }

    public byte[] getServerHostKey() {
        return serverHostKey;
    }

    public byte[] getSignature() {
        return signature;
    }

    public static SshMsgKexDhReply readFrom(InputStream in) throws IOException {
        Checks.checkNotNull(in);
        // Host key and signature are length-prefixed SSH strings and f is an mpint. Only these
        // prefixes mark where one field ends, so reading in any other order than writeTo's would
        // misparse the stream.
        byte[] serverHostKey = SshString.readByteArrayFrom(in);
        BigInteger publicValue = SshMpint.readBigIntegerFrom(in);
        byte[] signature = SshString.readByteArrayFrom(in);
        return new SshMsgKexDhReply(serverHostKey, publicValue, signature);
    }

    /**
     * Only the two static labels and f go into the text; the host key and signature bytes are left
     * out.
     */
    public String toString() {
        boolean flag = SshMsgKexDhReply.flag;
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[0]);
        buffer.append(labels[1]).append(publicValue);
        String result = buffer.toString();
        if (Checks.flag) {
            SshMsgKexDhReply.flag = !flag;
        }
        return result;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // The order must match readFrom: string K_S, then mpint f, then string signature.
        SshString.writeByteArrayTo(serverHostKey, out);
        SshMpint.writeBigIntegerTo(publicValue, out);
        SshString.writeByteArrayTo(signature, out);
    }
}
