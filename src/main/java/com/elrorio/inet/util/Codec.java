package com.elrorio.inet.util;

/**
 * Turns bytes into text characters and back; {@link Base64} is the codec.
 */
public interface Codec {

    char[] encode(byte[] data);

    byte[] decode(char[] data);
}
