package com.elrorio.util.stream;

import java.io.OutputStream;

/**
 * Told how many bytes a stream has written so far, and when it is closed.
 */
public interface StreamListener {

    StreamListener DEFAULT = new StreamListener() {
        @Override
        public void onBytesWritten(OutputStream stream, long count) {
        }

        @Override
        public void onClosed(OutputStream stream, long count) {
        }
    };

    void onBytesWritten(OutputStream stream, long count);

    void onClosed(OutputStream stream, long count);
}
