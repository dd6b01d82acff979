package com.elrorio.util.keystore;

import com.elrorio.util.Exceptions;
import com.elrorio.util.Preconditions;
import com.elrorio.util.security.SecurityProviders;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.Provider;

/**
 * {@link Codec} for {@link KeyStore} elements.
 */
public class KeyStoreFormat implements Codec<KeyStore> {

    private final String type;
    private final String password;
    private final Provider provider;
    private static final String[] TYPES;

    static {
        String[] values = new String[4];
        java.util.Arrays.fill(values, "");
        int count = decode(values, 0, "", '\u0006', 25);
        decode(values, count, "", '\u0003', 3);
        TYPES = values;
    }

    public KeyStoreFormat(String type, String password, Provider provider) {
        Preconditions.requireNonNull(type);
        this.type = type;

        Preconditions.requireNonNull(password);
        this.password = password;

        this.provider = provider;
    }

	public static KeyStore load(InputStream input, String type, String password, Provider provider) throws IOException {
		try {
			KeyStore keystore;
			if (provider != null) {
				keystore = KeyStore.getInstance(type, provider);
			} else {
				keystore = KeyStore.getInstance(type);
			}

			keystore.load(input, password.toCharArray());

			return keystore;
		} catch (Exception cause) {
			throw Exceptions.toIOException(cause);
		}
	}

    public static KeyStoreFormat ofType(String password) {
        return new KeyStoreFormat(TYPES[3], password, null);
    }

    public static KeyStoreFormat ofTypeWithProvider(String password) {
        return new KeyStoreFormat(TYPES[2], password, SecurityProviders.getDefaultProvider());
    }

    public static KeyStoreFormat ofTypeDefault(String password) {
        return new KeyStoreFormat(TYPES[1], password, null);
    }

    public static KeyStoreFormat ofTypeWithDefaultProvider(String password) {
        return new KeyStoreFormat(TYPES[0], password, SecurityProviders.getDefaultProvider());
    }

    public static void store(KeyStore keystore, String password, OutputStream output) throws IOException {
        try {
            keystore.store(output, password.toCharArray());
        } catch (Exception cause) {
            throw Exceptions.toIOException(cause);
        }
    }

    @Override
    public KeyStore read(InputStream input) throws IOException {
        return load(input, type, password, provider);
    }

    @Override
    public void write(KeyStore keystore, OutputStream output) throws IOException {
        store(keystore, password, output);
    }

    // Splits a length-prefixed encoded string into its parts and deciphers each of them.
    private static int decode(String[] values, int count, String encoded, int firstLength, int key) {
        int length = encoded.length();
        int partLength = firstLength;
        int index = -1;
        while (true) {
            index++;
            values[count++] = length > 0 ? decipher(encoded.substring(index, index + partLength), key) : "";
            index += partLength;
            if (index >= length) {
                return count;
            }
            partLength = encoded.charAt(index);
        }
    }

    private static String decipher(String part, int key) {
        char[] chars = part.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 86;
                    break;
                case 3:
                    mask = 126;
                    break;
                case 4:
                    mask = 14;
                    break;
                case 5:
                    mask = 111;
                    break;
                default:
                    mask = 39;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
