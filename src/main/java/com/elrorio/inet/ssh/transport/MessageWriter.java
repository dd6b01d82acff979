package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Checks;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.ShortBufferException;

public final class MessageWriter extends MessageStream {
    private final DataOutputStream out;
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
    
    public void close() {
        try {
            this.out.close();
        }
        catch (Exception ex) {}
    }
    
    private void appendMac(final int n) throws TransportException {
        final long nextValue = this.sequence.nextValue();
        try {
            this.updateMac(nextValue);
            this.mac.update(this.buffer, 0, n);
            this.mac.doFinal(this.buffer, n);
        }
        catch (ShortBufferException ex) {
            throw new TransportException(ex.getMessage());
        }
    }
    
    private byte[] createPadding(int length) {
        length += 5;
        int n = this.cipher.getBlockSize();
        if (Message.counter == 0) {
            n = ((n > MessageWriter.minimumBlockSize) ? n : MessageWriter.minimumBlockSize);
        }
        int n2 = n - length % n;
        if (Message.counter == 0) {
            if (n2 < MessageWriter.minimumPadding) {
                n2 += n;
            }
        }
        final byte[] array = new byte[n2];
        this.random.nextBytes(array);
        return array;
    }
    
    public synchronized void writeLine(final String s) throws IOException {
        this.out.writeUTF(s);
    }
    
    public synchronized void writeMessage(final Message message) throws IOException {
        Checks.checkNotNull(message);
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            message.writeTo(byteArrayOutputStream);
            final byte[] update = this.compression.update(byteArrayOutputStream.toByteArray());
            final byte[] paddingBytes = this.createPadding(update.length);
            final int n = 1 + update.length + paddingBytes.length;
            final int n2 = 4 + n;
            final int n3 = n2 + this.mac.getMacLength();
            this.resizeBuffer(n3);
            SshUint32.store(n, this.buffer, 0);
            this.buffer[4] = (byte)paddingBytes.length;
            System.arraycopy(update, 0, this.buffer, 5, update.length);
            System.arraycopy(paddingBytes, 0, this.buffer, 5 + update.length, paddingBytes.length);
            this.appendMac(n2);
            this.cipher.update(this.buffer, 0, n2, this.buffer, 0);
            this.out.write(this.buffer, 0, n3);
            this.out.flush();
            Arrays.fill(this.buffer, (byte)0);
            this.bytesCount += n3;
        }
        catch (ShortBufferException ex) {
            throw new TransportException(ex.getMessage());
        }
        if (Checks.active) {
            Message.counter++;
        }
    }
    
    static {
        minimumPadding = 4;
        minimumBlockSize = 8;
    }
}
