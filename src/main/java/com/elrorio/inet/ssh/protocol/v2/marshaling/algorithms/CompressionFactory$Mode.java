package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

/**
 * The direction a {@link Compression} made by a {@link CompressionFactory} works in.
 */
public enum CompressionFactory$Mode {
    COMPRESSION,
    DECOMPRESSION
}
