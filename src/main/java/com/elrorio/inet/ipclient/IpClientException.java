/*
 * Checked exception for a failed IpClient operation, keeping the underlying cause.
 */
package com.elrorio.inet.ipclient;

/**
 * An IpClient operation failed.
 */
public class IpClientException extends Exception {

    public IpClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
