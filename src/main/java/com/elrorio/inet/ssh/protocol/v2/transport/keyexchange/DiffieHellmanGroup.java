/*
 * Enumerates fixed Diffie-Hellman groups, each copying its prime p and generator g out of a Bouncy
 * Castle standard parameter set when the enum is initialised.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import org.bouncycastle.crypto.agreement.DHStandardGroups;
import org.bouncycastle.crypto.params.DHParameters;

import java.math.BigInteger;

/**
 * The fixed Diffie-Hellman groups of SSH (RFC 4253, 8.1 and 8.2; RFC 3526), taken from bcprov's standard groups.
 */
public enum DiffieHellmanGroup {
    GROUP_1(DHStandardGroups.rfc2409_1024),
    GROUP_14(DHStandardGroups.rfc3526_2048),
    GROUP_15(DHStandardGroups.rfc3526_3072),
    GROUP_16(DHStandardGroups.rfc3526_4096),
    GROUP_17(DHStandardGroups.rfc3526_6144),
    GROUP_18(DHStandardGroups.rfc3526_8192);

    public final BigInteger p;
    public final BigInteger g;

    /**
     * Only p and g are kept; any other values in the parameter set are dropped.
     */
    DiffieHellmanGroup(DHParameters parameters) {
        this.p = parameters.getP();
        this.g = parameters.getG();
    }
}
