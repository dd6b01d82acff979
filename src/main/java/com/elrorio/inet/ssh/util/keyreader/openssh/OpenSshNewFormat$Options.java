/*
 * Immutable holder for the salt and round count parsed from a key record's options field by
 * OpenSshNewFormat.readOptions.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

class OpenSshNewFormat$Options {
    public final byte[] salt;
    public final int rounds;

    private OpenSshNewFormat$Options(byte[] salt, int rounds) {
        this.salt = salt;
        this.rounds = rounds;
    }

    OpenSshNewFormat$Options(byte[] salt, int rounds, OpenSshNewFormat$1 ignored) {
        this(salt, rounds);
    }

}
