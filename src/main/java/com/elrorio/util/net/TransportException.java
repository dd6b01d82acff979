/*
 * A checked IOException subtype that carries only a message string.
 */
package com.elrorio.util.net;

import java.io.IOException;

public final class TransportException extends IOException {
    public TransportException(String message) {
        super(message);
    }
}
