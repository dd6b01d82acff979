package com.elrorio.inet.ssh.util.keyreader.putty;

import org.bouncycastle.crypto.params.Argon2Parameters;

/**
 * The Argon2 variant named by a key file's key-derivation field, with its code in
 * {@link Argon2Parameters}. The variants' names sit in the lost string tables and read "" here,
 * as every lost entry does.
 */
public enum Record$Argon2Derivation$Type {
    ARGON2_D("", Argon2Parameters.ARGON2_d),
    ARGON2_I("", Argon2Parameters.ARGON2_i),
    ARGON2_ID("", Argon2Parameters.ARGON2_id);

    public final String typeName;
    public final int code;

    Record$Argon2Derivation$Type(String typeName, int code) {
        this.typeName = typeName;
        this.code = code;
    }

    public static Record$Argon2Derivation$Type typeFor(String name) {
        for (Record$Argon2Derivation$Type type : values()) {
            if (type.typeName.equalsIgnoreCase(name)) {
                return type;
            }
        }
        throw new IllegalArgumentException(name);
    }
}
