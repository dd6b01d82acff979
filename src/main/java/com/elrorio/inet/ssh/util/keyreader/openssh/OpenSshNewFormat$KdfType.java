package com.elrorio.inet.ssh.util.keyreader.openssh;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.generators.BCrypt;

/**
 * The key derivation named in a key file of the new OpenSSH format; its options (salt and
 * rounds) feed bcrypt_pbkdf.
 */
class OpenSshNewFormat$KdfType {

    private final String name;

    private OpenSshNewFormat$KdfType(String name) {
        this.name = name;
    }

    static OpenSshNewFormat$KdfType forName(String name) {
        return new OpenSshNewFormat$KdfType(name);
    }

    byte[] keyFor(String password, OpenSshNewFormat$Options options, int length) {
        return BCrypt.pbkdfGenerate(password.getBytes(StandardCharsets.UTF_8), options.salt, options.rounds, length);
    }

    @Override
    public String toString() {
        return name;
    }
}
