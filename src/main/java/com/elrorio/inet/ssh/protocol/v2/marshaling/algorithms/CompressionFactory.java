/*
 * Contract for supplying compression: compressions lists the offered algorithm names, and the two
 * direction methods build a Compression for a named algorithm in a given CompressionFactory$Mode.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.util.List;

public interface CompressionFactory {

    List<String> compressions();

    Compression clientToServerCompressionFor(String algorithm,
                                             CompressionFactory$Mode mode) throws CompressionFactory$OperationException;

    Compression serverToClientCompressionFor(String algorithm,
                                             CompressionFactory$Mode mode) throws CompressionFactory$OperationException;
}
