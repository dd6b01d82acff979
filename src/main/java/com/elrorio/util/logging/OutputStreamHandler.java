/*
 * A StreamHandler that flushes after each published record and keeps its stream so
 * RedirectableLogger can return it; closing leaves System.out open unless logging is suppressed.
 */
package com.elrorio.util.logging;

import java.io.OutputStream;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

public class OutputStreamHandler extends StreamHandler {

    private final OutputStream stream;

    public OutputStreamHandler(OutputStream stream, Formatter formatter) {
        super(stream, formatter);
        this.stream = stream;
        // Starts at ALL; RedirectableLogger then sets it to match the logger's level.
        setLevel(java.util.logging.Level.ALL);
    }

    @Override
    public void publish(LogRecord record) {
        // The level check in this method runs only while logging is active.
        boolean bool = RedirectableLogger.isActive();
        if(bool){
            if(!isLoggable(record))
                return;
        }
        super.publish(record);
        // StreamHandler buffers output, so flushing here makes each record visible at once.
        flush();
    }

    @Override
    public synchronized void close() throws SecurityException {
        // the console stream stays open unless logging is suppressed
        if(RedirectableLogger.isSuppressed() || stream != System.out)
            super.close();
    }

    public OutputStream getStream() {
        return stream;
    }
}
