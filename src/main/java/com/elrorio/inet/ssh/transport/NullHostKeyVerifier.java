/*
 * Host key check that rejects null arguments through Checks and otherwise accepts every key for
 * any address.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.Checks;

import java.io.Serializable;
import java.net.InetAddress;

public class NullHostKeyVerifier implements HostKeyVerifier, Serializable {
    public boolean isValidKey(final InetAddress inetAddress, final byte[] array) {
        Checks.checkNotNull(inetAddress);
        Checks.checkNotNull(array);
        return true;
    }
}
