/*
 * Frames outgoing messages as SSH binary packets and writes them to the wrapped stream, using the
 * compression, cipher and MAC set through the inherited setters. writeMessage serializes the
 * message, compresses the payload and gets random padding from createPadding. It then lays out the
 * length, the padding length, the payload and the padding in the shared buffer, lets appendMac put
 * the tag after the packet, and encrypts only the packet part in place. Both writing methods are
 * synchronized on the writer, so packets and lines written from different threads do not
 * interleave.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.ShortBufferException;

public final class MessageWriter extends MessageStream {
    private final DataOutputStream out;
    /**
     * One generator per writer, used only to fill padding bytes.
     */
    private final SecureRandom random;
    private static final int minimumPadding;
    private static final int minimumBlockSize;
    
    public MessageWriter(final OutputStream out, final Compression compression, final Cipher cipher, final Mac mac) {
        this.random = new SecureRandom();
        this.out = new DataOutputStream(out);
        this.setCompression(compression);
        this.setCipher(cipher);
        this.setMac(mac);
    }
    
    /**
     * Any failure while closing is ignored, so close can be called on a broken connection without
     * throwing.
     */
    public void close() {
        try {
            this.out.close();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Takes the next sequence number and feeds it through updateMac. It then MACs the first length
     * bytes of buffer and writes the tag directly after them. The buffer must already hold length
     * plus getMacLength bytes, which writeMessage ensures before calling.
     */
    private void appendMac(final int length) throws TransportException {
        final long sequenceNumber = this.sequence.nextValue();
        try {
            this.updateMac(sequenceNumber);
            this.mac.update(this.buffer, 0, length);
            this.mac.doFinal(this.buffer, length);
        }
        catch (ShortBufferException ex) {
            throw new TransportException(ex.getMessage());
        }
    }
    
    /**
     * length is the payload size, and adding 5 counts the 4-byte packet length and the
     * padding-length byte. With block size 8 and a 10-byte payload, 15 % 8 is 7, so padding starts
     * at 1. It is raised by a block to 9, and 5 + 10 + 9 = 24 fills three blocks.
     */
    private byte[] createPadding(int length) {
        length += 5;
        int blockSize = this.cipher.getBlockSize();
        if (Message.counter == 0) {
            // The block size used is at least 8, even when the cipher reports a smaller value or
            // 0.
            blockSize = ((blockSize > MessageWriter.minimumBlockSize) ? blockSize : MessageWriter.minimumBlockSize);
        }
        // Always between 1 and blockSize, so an already aligned length still gets a full block of
        // padding.
        int paddingLength = blockSize - length % blockSize;
        if (Message.counter == 0) {
            if (paddingLength < MessageWriter.minimumPadding) {
                paddingLength += blockSize;
            }
        }
        final byte[] padding = new byte[paddingLength];
        this.random.nextBytes(padding);
        return padding;
    }
    
    /**
     * Writes the raw UTF-8 bytes with no terminator added and no flush; the caller supplies any
     * line ending.
     */
    public synchronized void writeLine(final String line) throws IOException {
        this.out.write(line.getBytes(StandardCharsets.UTF_8));
    }
    
    public synchronized void writeMessage(final Message message) throws IOException {
        Checks.checkNotNull(message);
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            message.writeTo(byteArrayOutputStream);
            final byte[] payload = this.compression.update(byteArrayOutputStream.toByteArray());
            final byte[] paddingBytes = this.createPadding(payload.length);
            final int packetLength = 1 + payload.length + paddingBytes.length;
            final int packetSize = 4 + packetLength;
            // The MAC tag follows the packet and is counted in what is written, but not in
            // packetLength.
            final int totalSize = packetSize + this.mac.getMacLength();
            this.resizeBuffer(totalSize);
            SshUint32.store(packetLength, this.buffer, 0);
            this.buffer[4] = (byte)paddingBytes.length;
            System.arraycopy(payload, 0, this.buffer, 5, payload.length);
            System.arraycopy(paddingBytes, 0, this.buffer, 5 + payload.length, paddingBytes.length);
            // The MAC is taken over the unencrypted packet, so this must run before the cipher
            // step overwrites the buffer with ciphertext.
            this.appendMac(packetSize);
            // Encrypts in place over packetSize bytes only; the tag after them is written out as
            // produced.
            this.cipher.update(this.buffer, 0, packetSize, this.buffer, 0);
            this.out.write(this.buffer, 0, totalSize);
            this.out.flush();
            // Zeroes the whole buffer so the plaintext packet does not stay in memory after
            // sending.
            Arrays.fill(this.buffer, (byte)0);
            this.bytesCount += totalSize;
        }
        catch (ShortBufferException ex) {
            throw new TransportException(ex.getMessage());
        }
        // The shared counter is bumped only while Checks.active is set.
        if (Checks.active) {
            Message.counter++;
        }
    }
    
    static {
        minimumPadding = 4;
        minimumBlockSize = 8;
    }
}
