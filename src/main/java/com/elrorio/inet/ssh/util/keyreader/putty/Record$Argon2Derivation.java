/*
 * Derives the cipher key, IV and MAC key from a passphrase with Argon2, using BouncyCastle.
 * derivationFor turns text settings (variant name, hex salt, iteration count, memory in kilobytes,
 * lane count) into one Argon2Parameters object. keyDataFor runs the UTF-8 passphrase through a
 * single generator pass sized for all three outputs, then slices the result into three parts.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.HexCodec;
import com.elrorio.util.Preconditions;
import com.elrorio.util.ArrayUtils;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.params.Argon2Parameters;

public class Record$Argon2Derivation implements Record$KeyDerivation {

    private static final String label;

    private final Argon2Parameters parameters;

    public static Record$Argon2Derivation derivationFor(String typeName, String hexSalt, int iterations, int memory, int parallelism) {
        Record$Argon2Derivation$Type type = Record$Argon2Derivation$Type.typeFor(typeName);
        byte[] salt = HexCodec.fromHex(hexSalt, "");
        // The resolved type's code selects the Argon2 variant. Memory goes to the builder as a
        // count of kilobytes, not bytes.
        Argon2Parameters parameters = new Argon2Parameters.Builder(type.code)
                .withSalt(salt)
                .withIterations(iterations)
                .withMemoryAsKB(memory)
                .withParallelism(parallelism)
                .build();
        return new Record$Argon2Derivation(parameters);
    }

    public Record$Argon2Derivation(Argon2Parameters parameters) {
        // Rejecting null here lets keyDataFor call init without a check of its own.
        Preconditions.checkNotNull(parameters);
        this.parameters = parameters;
    }

    @Override
    public Record$KeyData keyDataFor(String password, int keySize, int ivSize, int macSize) throws Exception {
        // One Argon2 output covers all three parts, because generateBytes fills the whole array;
        // sizes 32, 16 and 32 ask for 80 bytes.
        byte[] derivedKey = new byte[keySize + ivSize + macSize];
        Argon2BytesGenerator generator = new Argon2BytesGenerator();
        boolean isCheckDisabled = Record.isCheckDisabled();
        // init must run before generateBytes. A new generator on each call keeps separate runs
        // from sharing state.
        generator.init(parameters);
        // The passphrase is encoded as UTF-8, so non-ASCII characters give multi-byte input. A
        // null password throws NullPointerException here.
        generator.generateBytes(password.getBytes(StandardCharsets.UTF_8), derivedKey);
        // The slices start at 0, keySize and keySize + ivSize. With sizes 32, 16 and 32, the key
        // is bytes 0 to 31, the IV is 32 to 47 and the MAC key is 48 to 79.
        Record$KeyData keyData = new Record$KeyData(
                ArrayUtils.copy(derivedKey, 0, new byte[keySize]),
                ArrayUtils.copy(derivedKey, keySize, new byte[ivSize]),
                ArrayUtils.copy(derivedKey, keySize + ivSize, new byte[macSize]));
        if (Message.getMarker() != null) {
            return keyData;
        }
        Record.setCheckEnabled(!isCheckDisabled);
        return keyData;
    }

    @Override
    public String toString() {
        return label + parameters + '}';
    }

    // Decodes the label string.
    static {
        char[] ac = "".toCharArray();
        for (int i = 0; i < ac.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 115;
                    break;

                case 1:
                    mask = 119;
                    break;

                case 2:
                    mask = 77;
                    break;

                case 3:
                    mask = 5;
                    break;

                case 4:
                    mask = 18;
                    break;

                case 5:
                    mask = 7;
                    break;

                default:
                    mask = 9;
                    break;
            }
            ac[i] = (char) (ac[i] ^ (70 ^ mask));
        }
        label = (new String(ac)).intern();
    }
}
