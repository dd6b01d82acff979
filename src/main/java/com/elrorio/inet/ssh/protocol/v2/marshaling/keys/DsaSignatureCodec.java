/*
 * Translates DSA signatures between two forms. The SSH wire form is a string holding r and s as
 * two fixed 20-byte big-endian values. The other form is the DER SEQUENCE of two INTEGERs that
 * java.security DSA Signature objects produce and accept. read builds the DER bytes from the wire
 * blob, and write takes them apart again by fixed offsets, padding each integer back to 20 bytes.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.stream.ByteQueue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DsaSignatureCodec implements SignatureCodec$EntryCodec {
    private static final int rLength = 20;
    private static final int sLength = 20;

    // Converts the raw r || s blob into a DER sequence of two integers.
    @Override
    public Signature read(String algorithm, InputStream is) throws IOException {
        byte[] blob = StringCodec.readValue(is);

        byte[] r = extractComponent(blob, 0, rLength);
        byte[] s = extractComponent(blob, rLength, sLength);

        ByteQueue queue = new ByteQueue();
        queue.write(0x30);
        // The 4 covers the two INTEGER tags and their two length bytes. With components of at most
        // 21 bytes the total stays below 128, so each length fits in one short-form byte.
        queue.write(r.length + s.length + 4);

        queue.write(0x02);
        queue.write(r.length);
        queue.write(r);

        queue.write(0x02);
        queue.write(s.length);
        queue.write(s);

        return new Signature(algorithm, queue.toByteArray());
    }

    // Converts a DER sequence of two integers back into the raw r || s blob.
    @Override
    public void write(Signature signature, OutputStream os) throws IOException {
        // The offsets follow that short-form layout: r starts at 4, the s tag is at 4 + rLen, its
        // length at rLen + 5 and its bytes at rLen + 6. With a 21-byte r, the s length sits at
        // index 26.
        int rEncodedLength = signature.blob[3];
        byte[] r = padComponent(signature.blob, 4, rEncodedLength, rLength);
        int sEncodedLength = signature.blob[rEncodedLength + 5];
        byte[] s = padComponent(signature.blob, rEncodedLength + 6, sEncodedLength, sLength);

        byte[] blob = new byte[r.length + s.length];
        System.arraycopy(r, 0, blob, 0, r.length);
        System.arraycopy(s, 0, blob, r.length, s.length);

        StringCodec.writeValue(blob, os);
    }

    private byte[] extractComponent(byte[] data, int offset, int maxLength) {
        String[] sharedStrings = PublicKeyCodec$Entry.getSharedStrings();
        int length = maxLength;

        while (length > 0 && data[offset] == 0) {
            if (sharedStrings == null) break;

            offset++;
            length--;
        }

        // a leading zero byte keeps the DER integer positive
        int first = data[offset];
        int size;
        if (sharedStrings == null) {
            size = first + 1;
        } else size = first > 0 ? length : length + 1;
        // A negative first byte (0x80 or above) gets prefix 1, so the copy lands one place to the
        // right and component[0] stays zero.
        int prefix = sharedStrings == null ? first : (first > 0 ? 0 : 1);

        byte[] component = new byte[size];
        System.arraycopy(data, offset, component, prefix, length);

        return component;
    }

    /**
     * A 21-byte DER integer loses its leading sign byte, while a 19-byte one is copied to index 1,
     * leaving component[0] zero.
     */
    private byte[] padComponent(byte[] data, int offset, int length, int maxLength) {
        String[] sharedStrings = PublicKeyCodec$Entry.getSharedStrings();
        while (length > maxLength) {
            offset++;
            length--;

            if (sharedStrings == null) break;

        }

        byte[] component = new byte[maxLength];
        System.arraycopy(data, offset, component, maxLength - length, length);

        return component;
    }

}
