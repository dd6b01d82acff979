package com.elrorio.util.stream;

import java.io.InputStream;

/**
 * Told how many bytes a stream has read so far, and when it is closed.
 */
public interface ProgressListener {

    ProgressListener NONE = new ProgressListener() {
        @Override
        public void onProgress(InputStream stream, long count) {
        }

        @Override
        public void onClose(InputStream stream, long count) {
        }
    };

    void onProgress(InputStream stream, long count);

    void onClose(InputStream stream, long count);
}
