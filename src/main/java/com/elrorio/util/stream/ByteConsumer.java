package com.elrorio.util.stream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link StreamProvider} over a byte array: each input stream reads the bytes from the start, and
 * the bytes written to an output stream replace them when it is closed.
 */
public class ByteConsumer implements StreamProvider {

    private byte[] bytes;

    public ByteConsumer(byte[] bytes) {
        this.bytes = bytes;
    }

    public ByteConsumer() {
        this(new byte[0]);
    }

    static void accept(ByteConsumer sink, byte[] bytes) {
        sink.bytes = bytes;
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }

    @Override
    public boolean writeAllowed() {
        return true;
    }

    @Override
    public boolean readAllowed() {
        return true;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public OutputStream getOutputStream() {
        return new CallbackByteOutputStream(this);
    }
}
