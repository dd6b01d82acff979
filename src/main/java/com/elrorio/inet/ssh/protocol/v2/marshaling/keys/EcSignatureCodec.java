/*
 * Converts EC signatures between the SSH wire form, a string holding two mpints r and s, and a
 * DER-encoded ASN.1 SEQUENCE of two INTEGERs. readValue unwraps the string, reads r and then s
 * from its bytes, and DER-encodes the pair. writeValue parses the DER blob back into r and s,
 * writes both mpints into a queue, and emits the queue as one string. The instance read and write
 * methods delegate to these static methods so the class can serve as a SignatureCodec$EntryCodec.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.stream.ArrayInputStream;
import com.elrorio.util.stream.ByteQueue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class EcSignatureCodec implements SignatureCodec$EntryCodec {

    /**
     * Encoding name passed to getEncoded in readValue. It is assigned once, by the static
     * initializer, when the class initializes.
     */
    private static final String encoding;

    public static Signature readValue(String identifier, InputStream stream) throws IOException {
        byte[] blob = StringCodec.readValue(stream);
        ArrayInputStream input = new ArrayInputStream(blob);

        // toByteArray gives two's-complement bytes, and signum 1 reads them back as unsigned. For
        // example, if MpintCodec returned -128, its single byte 0x80 would become 128.
        byte[] rBytes = MpintCodec.readValue(input).toByteArray();
        BigInteger r = new BigInteger(1, rBytes);
        byte[] sBytes = MpintCodec.readValue(input).toByteArray();
        BigInteger s = new BigInteger(1, sBytes);

        // The order r, then s, matters because the DER sequence is positional. writeValue reads
        // index 0 as r and index 1 as s.
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(new ASN1Integer(r));
        vector.add(new ASN1Integer(s));

        DERSequence sequence = new DERSequence(vector);
        byte[] encoded = sequence.getEncoded(encoding);

        return new Signature(identifier, encoded);
    }

    public static void writeValue(Signature signature, OutputStream stream) throws IOException {
        // The blob must parse as a SEQUENCE whose first two elements are INTEGERs. Malformed bytes
        // raise an IOException from parsing, and other shapes fail at the casts or at getObjectAt.
        ASN1Primitive primitive = ASN1Primitive.fromByteArray(signature.blob);
        ASN1Sequence sequence = (ASN1Sequence)primitive;
        // getPositiveValue reads each integer's bytes as an unsigned magnitude, so both values
        // written as mpints are non-negative.
        BigInteger r = ((ASN1Integer)sequence.getObjectAt(0)).getPositiveValue();
        BigInteger s = ((ASN1Integer)sequence.getObjectAt(1)).getPositiveValue();
        // Both mpints are buffered first because the outer string's length prefix needs their
        // combined size before any byte reaches the stream.
        ByteQueue queue = new ByteQueue();
        MpintCodec.writeValue(r, queue);
        MpintCodec.writeValue(s, queue);
        StringCodec.writeValue(queue.toByteArray(), stream);
    }

    @Override
    public Signature read(String identifier, InputStream stream) throws IOException {
        return readValue(identifier, stream);
    }

    @Override
    public void write(Signature signature, OutputStream stream) throws IOException {
        writeValue(signature, stream);
    }

    // decodes the obfuscated string constant
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int key = 62;
        for (; length > index; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 49;
                    break;
                case 1:
                    mask = 77;
                    break;
                case 2:
                    mask = 29;
                    break;
                case 3:
                    mask = 100;
                    break;
                case 4:
                    mask = 20;
                    break;
                case 5:
                    mask = 42;
                    break;
                default:
                    mask = 70;
                    break;
            }
            chars[index] = ((char) (chars[index] ^ (key ^ mask)));
        }
        encoding = new String(chars).intern();
    }
}
