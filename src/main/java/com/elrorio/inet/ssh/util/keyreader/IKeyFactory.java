package com.elrorio.inet.ssh.util.keyreader;

import java.security.Key;

/**
 * Derives the key and the initialisation vector that decrypt a key file.
 */
public interface IKeyFactory {

    Key createKey(String algorithm, int keySize);

    byte[] createIv(int size);
}
