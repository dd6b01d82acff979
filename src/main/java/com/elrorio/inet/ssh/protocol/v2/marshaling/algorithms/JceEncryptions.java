package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.security.SecurityProviders;

import java.security.Provider;

public class JceEncryptions {

    // Decoded string table used by the entries below; must be initialized before them.
    private static final String[] STRINGS = decodeStrings();

    public static final Entry NONE = new Entry(STRINGS[42], "", null, 8, 1) {
        @Override
        public JceEncryptionFactory update(JceEncryptionFactory factory, String provider) {
            return factory.set(NONE);
        }

        @Override
        public JceEncryptionFactory update(JceEncryptionFactory factory, Provider provider) {
            return factory.set(NONE);
        }
    };

    public static final Entry THREE_DES_CBC = new Entry(STRINGS[18], STRINGS[14], SecurityProviders.getDefaultProvider(), 8, 24);
    public static final Entry THREE_DES_CTR = new Entry(STRINGS[36], STRINGS[1], SecurityProviders.getDefaultProvider(), 8, 24);
    public static final Entry BLOWFISH_CBC = new Entry(STRINGS[5], STRINGS[12], SecurityProviders.getDefaultProvider(), 8, 16);
    public static final Entry BLOWFISH_CTR = new Entry(STRINGS[48], STRINGS[17], SecurityProviders.getDefaultProvider(), 8, 16);
    public static final Entry TWOFISH128_CBC = new Entry(STRINGS[35], STRINGS[9], SecurityProviders.getDefaultProvider(), 16, 16);
    public static final Entry TWOFISH128_CTR = new Entry(STRINGS[2], STRINGS[13], SecurityProviders.getDefaultProvider(), 16, 16);
    public static final Entry TWOFISH192_CBC = new Entry(STRINGS[49], STRINGS[10], SecurityProviders.getDefaultProvider(), 16, 24);
    public static final Entry TWOFISH192_CTR = new Entry(STRINGS[39], STRINGS[52], SecurityProviders.getDefaultProvider(), 16, 24);
    public static final Entry TWOFISH_CBC = new Entry(STRINGS[43], STRINGS[10], SecurityProviders.getDefaultProvider(), 16, 32);
    public static final Entry TWOFISH256_CBC = new Entry(STRINGS[7], STRINGS[10], SecurityProviders.getDefaultProvider(), 16, 32);
    public static final Entry TWOFISH256_CTR = new Entry(STRINGS[15], STRINGS[52], SecurityProviders.getDefaultProvider(), 16, 32);
    public static final Entry AES128_CBC = new Entry(STRINGS[32], STRINGS[30], SecurityProviders.getDefaultProvider(), 16, 16);
    public static final Entry AES128_CTR = new Entry(STRINGS[0], STRINGS[21], SecurityProviders.getDefaultProvider(), 16, 16);
    public static final Entry AES192_CBC = new Entry(STRINGS[25], STRINGS[28], SecurityProviders.getDefaultProvider(), 16, 24);
    public static final Entry AES192_CTR = new Entry(STRINGS[23], STRINGS[3], SecurityProviders.getDefaultProvider(), 16, 24);
    public static final Entry AES256_CBC = new Entry(STRINGS[38], STRINGS[28], SecurityProviders.getDefaultProvider(), 16, 32);
    public static final Entry AES256_CTR = new Entry(STRINGS[16], STRINGS[3], SecurityProviders.getDefaultProvider(), 16, 32);
    public static final Entry SERPENT128_CBC = new Entry(STRINGS[19], STRINGS[8], SecurityProviders.getDefaultProvider(), 16, 16);
    public static final Entry SERPENT128_CTR = new Entry(STRINGS[27], STRINGS[33], SecurityProviders.getDefaultProvider(), 16, 16);
    public static final Entry SERPENT192_CBC = new Entry(STRINGS[26], STRINGS[40], SecurityProviders.getDefaultProvider(), 16, 24);
    public static final Entry SERPENT192_CTR = new Entry(STRINGS[44], STRINGS[45], SecurityProviders.getDefaultProvider(), 16, 24);
    public static final Entry SERPENT256_CBC = new Entry(STRINGS[4], STRINGS[40], SecurityProviders.getDefaultProvider(), 16, 32);
    public static final Entry SERPENT256_CTR = new Entry(STRINGS[41], STRINGS[45], SecurityProviders.getDefaultProvider(), 16, 32);
    public static final Entry IDEA_CBC = new Entry(STRINGS[29], STRINGS[22], SecurityProviders.getDefaultProvider(), 8, 16);
    public static final Entry IDEA_CTR = new Entry(STRINGS[34], STRINGS[47], SecurityProviders.getDefaultProvider(), 8, 16);
    public static final Entry CAST_CBC = new Entry(STRINGS[51], STRINGS[6], SecurityProviders.getDefaultProvider(), 8, 16);
    public static final Entry CAST_CTR = new Entry(STRINGS[11], STRINGS[24], SecurityProviders.getDefaultProvider(), 8, 16);

    public static final Entry ARCFOUR = new Entry(STRINGS[50], STRINGS[20], SecurityProviders.getDefaultProvider(), 0, 16);
    public static final Entry ARCFOUR128 = new Entry(STRINGS[46], STRINGS[37], SecurityProviders.getDefaultProvider(), 0, 16);
    public static final Entry ARCFOUR256 = new Entry(STRINGS[31], STRINGS[37], SecurityProviders.getDefaultProvider(), 0, 32);

    public static final Entry[] ALL = {
            THREE_DES_CBC, THREE_DES_CTR,
            BLOWFISH_CBC, BLOWFISH_CTR,
            TWOFISH128_CBC, TWOFISH128_CTR,
            TWOFISH192_CBC, TWOFISH192_CTR,
            TWOFISH_CBC, TWOFISH256_CBC, TWOFISH256_CTR,
            AES128_CBC, AES128_CTR,
            AES192_CBC, AES192_CTR,
            AES256_CBC, AES256_CTR,
            SERPENT128_CBC, SERPENT128_CTR,
            SERPENT192_CBC, SERPENT192_CTR,
            SERPENT256_CBC, SERPENT256_CTR,
            IDEA_CBC, IDEA_CTR,
            CAST_CBC, CAST_CTR,
            ARCFOUR, ARCFOUR128, ARCFOUR256
    };

    public static final Entry[] FIPS = {
            THREE_DES_CBC, THREE_DES_CTR,
            AES128_CBC, AES192_CBC, AES256_CBC,
            AES128_CTR, AES192_CTR, AES256_CTR
    };

    private static String[] decodeStrings() {
        String[] strings = new String[53];
        java.util.Arrays.fill(strings, "");
        int count = decodeBlock("", '\n', 120, strings, 0);
        decodeBlock("", '\u000b', 2, strings, count);
        return strings;
    }

    // Each chunk is preceded by its length character; chunks are XOR-decoded in place.
    private static int decodeBlock(String blob, int firstLength, int key, String[] strings, int count) {
        int chunkLength = firstLength;
        int index = -1;
        while (!blob.isEmpty()) {
            index++;
            char[] chars = blob.substring(index, index + chunkLength).toCharArray();
            for (int position = 0; position < chars.length; position++) {
                chars[position] ^= (key ^ maskFor(position));
            }
            strings[count++] = new String(chars).intern();
            index += chunkLength;
            if (index >= blob.length()) {
                return count;
            }
            chunkLength = blob.charAt(index);
        }
        return count;
    }

    private static int maskFor(int position) {
        switch (position % 7) {
            case 0:
                return 122;
            case 1:
                return 25;
            case 2:
                return 112;
            case 3:
                return 89;
            case 4:
                return 124;
            case 5:
                return 42;
            default:
                return 51;
        }
    }

    public static JceEncryptionFactory init(JceEncryptionFactory factory, Entry... entries) {
        return init(factory, SecurityProviders.getDefaultProvider(), entries);
    }

    public static JceEncryptionFactory init(JceEncryptionFactory factory, String provider, Entry... entries) {
        boolean flagSet = Mac$OperationException.getEnabled();
        for (Entry entry : entries) {
            JceEncryptionFactory updated = entry.update(factory, provider);
            if (flagSet) {
                return updated;
            }
        }

        return factory;
    }

    public static JceEncryptionFactory init(JceEncryptionFactory factory, Provider provider, Entry... entries) {
        boolean flagClear = Mac$OperationException.isDisabled();
        for (Entry entry : entries) {
            JceEncryptionFactory updated = entry.update(factory, provider);
            if (!flagClear) {
                return updated;
            }
        }

        return factory;
    }

    public static JceEncryptionFactory initRequired(JceEncryptionFactory factory) {
        return initRequired(factory, SecurityProviders.getDefaultProvider());
    }

    public static JceEncryptionFactory initRequired(JceEncryptionFactory factory, String provider) {
        return init(factory, provider, THREE_DES_CBC);
    }

    public static JceEncryptionFactory initRequired(JceEncryptionFactory factory, Provider provider) {
        return init(factory, provider, THREE_DES_CBC);
    }

    public static JceEncryptionFactory initRecommended(JceEncryptionFactory factory) {
        return initRecommended(factory, SecurityProviders.getDefaultProvider());
    }

    public static JceEncryptionFactory initRecommended(JceEncryptionFactory factory, String provider) {
        return init(factory, provider, AES128_CBC, AES128_CTR, AES192_CTR, AES256_CTR, THREE_DES_CTR);
    }

    public static JceEncryptionFactory initRecommended(JceEncryptionFactory factory, Provider provider) {
        return init(factory, provider, AES128_CBC, AES128_CTR, AES192_CTR, AES256_CTR, THREE_DES_CTR);
    }

    public static JceEncryptionFactory initOptional(JceEncryptionFactory factory) {
        return initOptional(factory, SecurityProviders.getDefaultProvider());
    }

    public static JceEncryptionFactory initOptional(JceEncryptionFactory factory, String provider) {
        return init(factory, provider,
                BLOWFISH_CBC, BLOWFISH_CTR,
                TWOFISH_CBC, TWOFISH256_CBC, TWOFISH256_CTR, TWOFISH192_CBC, TWOFISH192_CTR, TWOFISH128_CBC, TWOFISH128_CTR,
                AES256_CBC, AES192_CBC,
                SERPENT256_CBC, SERPENT256_CTR, SERPENT192_CBC, SERPENT192_CTR, SERPENT128_CBC, SERPENT128_CTR,
                IDEA_CBC, IDEA_CTR,
                CAST_CBC, CAST_CTR,
                ARCFOUR256, ARCFOUR128, ARCFOUR
        );
    }

    public static JceEncryptionFactory initOptional(JceEncryptionFactory factory, Provider provider) {
        return init(factory, provider,
                BLOWFISH_CBC, BLOWFISH_CTR,
                TWOFISH_CBC, TWOFISH256_CBC, TWOFISH256_CTR, TWOFISH192_CBC, TWOFISH192_CTR, TWOFISH128_CBC, TWOFISH128_CTR,
                AES256_CBC, AES192_CBC,
                SERPENT256_CBC, SERPENT256_CTR, SERPENT192_CBC, SERPENT192_CTR, SERPENT128_CBC, SERPENT128_CTR,
                IDEA_CBC, IDEA_CTR,
                CAST_CBC, CAST_CTR,
                ARCFOUR256, ARCFOUR128, ARCFOUR
        );
    }

    public static JceEncryptionFactory initAll(JceEncryptionFactory factory) {
        return initOptional(initRecommended(initRequired(factory)));
    }

    public static JceEncryptionFactory initAllClient(JceEncryptionFactory factory) {
        return initAllClient(factory, SecurityProviders.getDefaultProvider());
    }

    public static JceEncryptionFactory initAllClient(JceEncryptionFactory factory, String provider) {
        boolean flagClear = Mac$OperationException.isDisabled();

        factory = init(factory, provider,
                        BLOWFISH_CBC, AES128_CBC, AES192_CBC, AES256_CBC, TWOFISH192_CBC, TWOFISH256_CBC, TWOFISH_CBC, SERPENT128_CBC, SERPENT192_CBC, SERPENT256_CBC, CAST_CBC, IDEA_CBC, THREE_DES_CBC,
                        AES128_CTR, AES192_CTR, AES256_CTR, BLOWFISH_CTR, TWOFISH192_CTR, TWOFISH256_CTR, SERPENT128_CTR, SERPENT192_CTR, SERPENT256_CTR, IDEA_CTR, CAST_CTR, THREE_DES_CTR,
                        ARCFOUR128, ARCFOUR256, ARCFOUR)
                .set(JceEncryptionFactory$Entry.NONE);

        if (Message.getMarker() == null) Mac$OperationException.setEnabled(!flagClear);

        return factory;
    }

    public static JceEncryptionFactory initAllClient(JceEncryptionFactory factory, Provider provider) {
        boolean flagSet = Mac$OperationException.getEnabled();

        factory = init(factory, provider,
                        BLOWFISH_CBC, AES128_CBC, AES192_CBC, AES256_CBC, TWOFISH192_CBC, TWOFISH256_CBC, TWOFISH_CBC, SERPENT128_CBC, SERPENT192_CBC, SERPENT256_CBC, CAST_CBC, IDEA_CBC, THREE_DES_CBC,
                        AES128_CTR, AES192_CTR, AES256_CTR, BLOWFISH_CTR, TWOFISH192_CTR, TWOFISH256_CTR, SERPENT128_CTR, SERPENT192_CTR, SERPENT256_CTR, IDEA_CTR, CAST_CTR, THREE_DES_CTR,
                        ARCFOUR128, ARCFOUR256, ARCFOUR)
                .set(JceEncryptionFactory$Entry.NONE);

        if (flagSet) Message.setMarker("");

        return factory;
    }

    public static JceEncryptionFactory initFipsClient(JceEncryptionFactory factory) {
        return init(factory, SecurityProviders.getDefaultProvider(),
                AES128_CBC, AES192_CBC, AES256_CBC,
                AES128_CTR, AES192_CTR, AES256_CTR,
                THREE_DES_CBC, THREE_DES_CTR);
    }

    private JceEncryptions() {
    }

    public static class Entry extends JceEncryptionFactory$Entry {

        public Entry(String name, String algorithm, Object provider, int blockLength, int keyLength) {
            super(name, algorithm, provider, blockLength, keyLength);
        }

        public JceEncryptionFactory update(JceEncryptionFactory factory, String provider) {
            JceEncryptionFactory$Entry entry = JceEncryptionFactory$Entry.entryFor(name, algorithm, provider, blockLength,
                    keyLength);
            return factory.set(entry);
        }

        public JceEncryptionFactory update(JceEncryptionFactory factory, Provider provider) {
            JceEncryptionFactory$Entry entry = JceEncryptionFactory$Entry.entryFor(name, algorithm, provider, blockLength,
                    keyLength);
            return factory.set(entry);
        }

    }

}
