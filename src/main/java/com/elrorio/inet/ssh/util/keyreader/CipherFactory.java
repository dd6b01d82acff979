package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Checks;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class CipherFactory {

    private final HashMap entries = new HashMap();
    private static CipherFactory globalInstance;
    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000e';
        int offset = -1;
        outer:
        while (true) {
            offset++;
            char[] chars = (packed.isEmpty() ? "" : packed.substring(offset, offset + chunkLength)).toCharArray();
            int pos = 0;
            while (true) {
                if (chars.length <= pos) {
                    decoded[count++] = new String(chars).intern();
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                    }
                    strings = decoded;
                    break outer;
                }
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 81;
                        break;
                    case 1:
                        key = 40;
                        break;
                    case 2:
                        key = 55;
                        break;
                    case 3:
                        key = 82;
                        break;
                    case 4:
                        key = 68;
                        break;
                    case 5:
                        key = 100;
                        break;
                    default:
                        key = 36;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (20 ^ key));
                pos++;
            }
        }
    }

    public CipherFactory() {
    }

    public CipherFactory(CipherFactory cipherFactory) {
        Checks.checkNotNull(cipherFactory);
        entries.putAll(cipherFactory.entries);
    }

    public void add(String name, String jceName, int keySize) {
        Checks.checkArgument(!contains(name), strings[2]);
        entries.put(name.toUpperCase(Locale.ENGLISH), new CipherFactory$Entry(
                name, jceName, keySize));
    }

    public void remove(String name) {
        Checks.checkArgument(contains(name), strings[0]);
        entries.remove(name.toUpperCase(Locale.ENGLISH));
    }

    public void clear() {
        entries.clear();
    }

    public boolean contains(String name) {
        return entries.containsKey(name.toUpperCase(Locale.ENGLISH));
    }

    public Cipher createCipher(String name)
            throws NoSuchAlgorithmException, NoSuchPaddingException {
        return getEntry(name).createCipher();
    }

    public Cipher createEncipher(String name, IKeyFactory keyFactory) throws
            NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException {
        return getEntry(name).createCipher(keyFactory, 1);
    }

    public Cipher createDecipher(String name, IKeyFactory keyFactory) throws
            NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException {
        return getEntry(name).createCipher(keyFactory, 2);
    }

    public String getAlgorithm(String name) {
        return getEntry(name).getAlgorithm();
    }

    public int getKeySize(String name) {
        return getEntry(name).getKeySize();
    }

    private CipherFactory$Entry getEntry(String name) {
        Checks.checkArgument(contains(name), strings[1]);
        return (CipherFactory$Entry) entries.get(name.toUpperCase(Locale.ENGLISH));
    }

    public static synchronized CipherFactory getGlobalInstance() {
        if (FormatException.getTag() == null && (globalInstance == null)) {
            globalInstance = new CipherFactory();
        }
        return globalInstance;
    }

}
