/*
 * Static helpers for turning exceptions into text and for presenting any throwable as an
 * IOException.
 */
package com.elrorio.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Exceptions {

    public static String stackTraceToString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    /**
     * An IOException is returned as the same instance; anything else is wrapped, keeping it as the
     * cause.
     */
    public static IOException toIOException(Throwable throwable) {
        return (IOException) (throwable instanceof IOException ? throwable : new IOException(messageOf(throwable), throwable));
    }

    public static String messageOf(Throwable throwable) {
        // Falls back to toString when getMessage is null, so the result is never null.
        return throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
    }

    private Exceptions() {
        // no instances
    }
}
