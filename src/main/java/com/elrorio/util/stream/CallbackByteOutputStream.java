/*
 * Collects written bytes in memory and, when closed, hands the whole array to the sink through
 * ByteConsumer.accept.
 */
package com.elrorio.util.stream;

import java.io.ByteArrayOutputStream;

class CallbackByteOutputStream extends ByteArrayOutputStream {

    final ByteConsumer  sink;

    CallbackByteOutputStream(ByteConsumer sink) {
        this.sink = sink;
    }

    @Override
    public void close() {
        ByteConsumer.accept(sink, toByteArray());
    }
}
