package com.elrorio.crypto;

/**
 * A message digest: data is fed with the <code>update</code> methods and the hash is taken with
 * <code>digest</code>, which leaves the digest reset for the next message.
 */
public interface Digest {

    int getDigestLength();

    Digest reset();

    Digest update(byte data);

    Digest update(byte[] data);

    Digest update(byte[] data, int offset, int length);

    byte[] digest();

    byte[] digest(byte[] data);

    byte[] digest(byte[] data, int offset, int length);
}
