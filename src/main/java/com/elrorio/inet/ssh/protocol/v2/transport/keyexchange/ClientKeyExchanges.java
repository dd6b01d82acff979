/*
 * Builds a fixed set of client key-exchange entries once, at class load, and offers static helpers
 * that hand chosen groups of them to a ComponentClientKeyExchangeFactory. Every helper ends in a
 * three-argument init, which calls update on each entry in argument order with the factory and a
 * provider, then returns that same factory object so calls can be chained. Overloads without a
 * provider supply SecurityProviders.getDefaultProvider(), and a provider may be given as a name or
 * as a Provider object. Four Diffie-Hellman entries have twins whose exchange is built with the
 * boolean flag false rather than true, and the DisabledSignatureVerification helpers work only
 * with those twins.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.util.security.SecurityProviders;

import java.security.Provider;

/**
 * Holds only static members; the constructor is private, so the class serves as a namespace for
 * the entry constants and the helpers that apply them.
 */
public class ClientKeyExchanges {

    //ALGOS
    public static final ClientKeyExchanges$Entry DH_GROUP1_SHA1;
    public static final ClientKeyExchanges$Entry DH_GROUP1_SHA1_DISABLED_SIGNATURE_VERIFICATION;
    public static final ClientKeyExchanges$Entry DH_GROUP14_SHA1;
    public static final ClientKeyExchanges$Entry DH_GROUP14_SHA1_DISABLED_SIGNATURE_VERIFICATION;
    public static final ClientKeyExchanges$Entry DH_GROUP14_SHA256;
    public static final ClientKeyExchanges$Entry DH_GROUP15_SHA512;
    public static final ClientKeyExchanges$Entry DH_GROUP16_SHA512;
    public static final ClientKeyExchanges$Entry DH_GROUP17_SHA512;
    public static final ClientKeyExchanges$Entry DH_GROUP18_SHA512;
    public static final ClientKeyExchanges$Entry DH_GROUP_SHA1;
    public static final ClientKeyExchanges$Entry DH_GROUP_SHA1_DISABLED_SIGNATURE_VERIFICATION;
    public static final ClientKeyExchanges$Entry DH_GROUP_SHA256;
    public static final ClientKeyExchanges$Entry DH_GROUP_SHA256_DISABLED_SIGNATURE_VERIFICATION;
    public static final ClientKeyExchanges$Entry ECDH_SHA2_NIST_P_256;
    public static final ClientKeyExchanges$Entry ECDH_SHA2_NIST_P_384;
    public static final ClientKeyExchanges$Entry ECDH_SHA2_NIST_P_521;
    public static final ClientKeyExchanges$Entry ECDH_SHA2_NIST_K_163;
    public static final ClientKeyExchanges$Entry ECDH_SHA2_NIST_P_192;
    public static final ClientKeyExchanges$Entry ECDH_SHA2_NIST_P_224;
    public static final ClientKeyExchanges$Entry ECDH_SHA2_NIST_K_233;
    public static final ClientKeyExchanges$Entry ECDH_SHA2_NIST_B_233;
    public static final ClientKeyExchanges$Entry ECDH_SHA2_NIST_K_283;
    public static final ClientKeyExchanges$Entry ECDH_SHA2_NIST_K_409;
    public static final ClientKeyExchanges$Entry ECDH_SHA2_NIST_B_409;
    public static final ClientKeyExchanges$Entry ECDH_SHA2_NIST_T_571;

    /**
     * Holds 21 entries, which are all of the constants except the four twins built with the false
     * flag.
     */
    public static final ClientKeyExchanges$Entry[] ALL;
    /**
     * Holds exactly the four twins built with the false flag, which are all Diffie-Hellman
     * entries; no elliptic-curve twin exists.
     */
    public static final ClientKeyExchanges$Entry[] ALL_DISABLED_SIGNATURE_VERIFICATION;

    /**
     * Prevents instances, since every member is static.
     */
    private ClientKeyExchanges(){
        //Do nothing.
    }

    /**
     * Uses the default provider from SecurityProviders, so the result matches calling the String
     * overload with that value.
     */
    public static ComponentClientKeyExchangeFactory init(ComponentClientKeyExchangeFactory factory, ClientKeyExchanges$Entry... entries){
        return init(factory, SecurityProviders.getDefaultProvider(), entries);
    }

    /**
     * Calls update on each entry with the same factory and provider, in argument order; an empty
     * array leaves the factory untouched and returns it, while a null array fails with a
     * NullPointerException from the for-each loop.
     */
    public static ComponentClientKeyExchangeFactory init(ComponentClientKeyExchangeFactory factory, String provider, ClientKeyExchanges$Entry... entries){
        for (ClientKeyExchanges$Entry entry : entries){
            entry.update(factory, provider);
        }

        return factory;
    }

    /**
     * Same loop as the String overload, but the Provider object itself reaches each entry's
     * update, so no lookup by name happens here.
     */
    public static ComponentClientKeyExchangeFactory init(ComponentClientKeyExchangeFactory factory, Provider provider, ClientKeyExchanges$Entry... entries){
        for (ClientKeyExchanges$Entry entry : entries){
            entry.update(factory, provider);
        }

        return factory;
    }

    /**
     * Fills in the default provider and then applies the same five entries as the two-argument
     * form.
     */
    public static ComponentClientKeyExchangeFactory initRequired(ComponentClientKeyExchangeFactory factory){
        return initRequired(factory, SecurityProviders.getDefaultProvider());
    }

    /**
     * Fills in the default provider and then applies the same two twins as the two-argument form.
     */
    public static ComponentClientKeyExchangeFactory initRequiredDisabledSignatureVerification(ComponentClientKeyExchangeFactory factory){
        return initRequiredDisabledSignatureVerification(factory, SecurityProviders.getDefaultProvider());
    }

    /**
     * Applies five entries: group1 and group14 with SHA-1, and the P-256, P-384 and P-521 curves.
     */
    public static ComponentClientKeyExchangeFactory initRequired(ComponentClientKeyExchangeFactory factory, String provider){
        return init(factory, provider, DH_GROUP1_SHA1, DH_GROUP14_SHA1, ECDH_SHA2_NIST_P_256, ECDH_SHA2_NIST_P_384, ECDH_SHA2_NIST_P_521);
    }

    /**
     * Covers only the two Diffie-Hellman twins, so the three elliptic-curve entries of
     * initRequired have no counterpart here.
     */
    public static ComponentClientKeyExchangeFactory initRequiredDisabledSignatureVerification(ComponentClientKeyExchangeFactory factory, String provider){
        return init(
            factory,
            provider,
            DH_GROUP1_SHA1_DISABLED_SIGNATURE_VERIFICATION,
            DH_GROUP14_SHA1_DISABLED_SIGNATURE_VERIFICATION
        );
    }

    /**
     * Same five entries as the String form, passed with a Provider object.
     */
    public static ComponentClientKeyExchangeFactory initRequired(ComponentClientKeyExchangeFactory factory, Provider provider){
        return init(factory, provider, DH_GROUP1_SHA1, DH_GROUP14_SHA1, ECDH_SHA2_NIST_P_256, ECDH_SHA2_NIST_P_384, ECDH_SHA2_NIST_P_521);
    }

    /**
     * Same two twins as the String form, passed with a Provider object.
     */
    public static ComponentClientKeyExchangeFactory initRequiredDisabledSignatureVerification(ComponentClientKeyExchangeFactory factory, Provider provider){
        return init(
            factory,
            provider,
            DH_GROUP1_SHA1_DISABLED_SIGNATURE_VERIFICATION,
            DH_GROUP14_SHA1_DISABLED_SIGNATURE_VERIFICATION
        );
    }

    /**
     * Fills in the default provider and then applies the same eleven entries as the two-argument
     * form.
     */
    public static ComponentClientKeyExchangeFactory initOptional(ComponentClientKeyExchangeFactory factory){
        return initOptional(factory, SecurityProviders.getDefaultProvider());
    }

    /**
     * Fills in the default provider and then applies the same two group twins as the two-argument
     * form.
     */
    public static ComponentClientKeyExchangeFactory initOptionalDisabledSignatureVerification(ComponentClientKeyExchangeFactory factory){
        return initOptionalDisabledSignatureVerification(factory, SecurityProviders.getDefaultProvider());
    }

    /**
     * Applies eleven entries: the two group-exchange entries and nine further curves, none of
     * which overlap initRequired.
     */
    public static ComponentClientKeyExchangeFactory initOptional(ComponentClientKeyExchangeFactory factory, String provider){
        return init(
                factory,
                provider,
                DH_GROUP_SHA1,
                DH_GROUP_SHA256,
                ECDH_SHA2_NIST_K_163,
                ECDH_SHA2_NIST_P_192,
                ECDH_SHA2_NIST_P_224,
                ECDH_SHA2_NIST_K_233,
                ECDH_SHA2_NIST_B_233,
                ECDH_SHA2_NIST_K_283,
                ECDH_SHA2_NIST_K_409,
                ECDH_SHA2_NIST_B_409,
                ECDH_SHA2_NIST_T_571
        );
    }

    /**
     * Applies only the two group-exchange twins; the nine optional curves have no counterpart
     * built with the false flag.
     */
    public static ComponentClientKeyExchangeFactory initOptionalDisabledSignatureVerification(ComponentClientKeyExchangeFactory factory, String provider){
        return init(
            factory,
            provider,
            DH_GROUP_SHA1_DISABLED_SIGNATURE_VERIFICATION,
            DH_GROUP_SHA256_DISABLED_SIGNATURE_VERIFICATION
        );
    }

    /**
     * Same eleven entries as the String form, passed with a Provider object.
     */
    public static ComponentClientKeyExchangeFactory initOptional(ComponentClientKeyExchangeFactory factory, Provider provider){
        return init(
                factory,
                provider,
                DH_GROUP_SHA1,
                DH_GROUP_SHA256,
                ECDH_SHA2_NIST_K_163,
                ECDH_SHA2_NIST_P_192,
                ECDH_SHA2_NIST_P_224,
                ECDH_SHA2_NIST_K_233,
                ECDH_SHA2_NIST_B_233,
                ECDH_SHA2_NIST_K_283,
                ECDH_SHA2_NIST_K_409,
                ECDH_SHA2_NIST_B_409,
                ECDH_SHA2_NIST_T_571
        );
    }

    /**
     * Same two twins as the String form, passed with a Provider object.
     */
    public static ComponentClientKeyExchangeFactory initOptionalDisabledSignatureVerification(ComponentClientKeyExchangeFactory factory, Provider provider){
        return init(
            factory,
            provider,
            DH_GROUP_SHA1_DISABLED_SIGNATURE_VERIFICATION,
            DH_GROUP_SHA256_DISABLED_SIGNATURE_VERIFICATION
        );
    }

    /**
     * Fills in the default provider and then applies the required entries followed by the optional
     * ones.
     */
    public static ComponentClientKeyExchangeFactory initAll(ComponentClientKeyExchangeFactory factory){
        return initAll(factory, SecurityProviders.getDefaultProvider());
    }

    /**
     * Fills in the default provider and then applies the four twins, required pair first.
     */
    public static ComponentClientKeyExchangeFactory initAllDisabledSignatureVerification(ComponentClientKeyExchangeFactory factory){
        return initAllDisabledSignatureVerification(factory, SecurityProviders.getDefaultProvider());
    }

    /**
     * Applies 16 entries, running update for the five required entries before the eleven optional
     * ones; unlike ALL, it leaves out group14 with SHA-256 and groups 15 to 18.
     */
    public static ComponentClientKeyExchangeFactory initAll(ComponentClientKeyExchangeFactory factory, String provider){
        factory = initRequired(factory, provider);
        factory = initOptional(factory, provider);

        return factory;
    }

    /**
     * Applies the same four twins that ALL_DISABLED_SIGNATURE_VERIFICATION holds, required pair
     * first, then the group-exchange pair.
     */
    public static ComponentClientKeyExchangeFactory initAllDisabledSignatureVerification(ComponentClientKeyExchangeFactory factory, String provider){
        factory = initRequiredDisabledSignatureVerification(factory, provider);
        factory = initOptionalDisabledSignatureVerification(factory, provider);

        return factory;
    }

    /**
     * Same order and entries as the String form, passed with a Provider object.
     */
    public static ComponentClientKeyExchangeFactory initAll(ComponentClientKeyExchangeFactory factory, Provider provider){
        factory = initRequired(factory, provider);
        factory = initOptional(factory, provider);

        return factory;
    }

    /**
     * Same order and entries as the String form, passed with a Provider object.
     */
    public static ComponentClientKeyExchangeFactory initAllDisabledSignatureVerification(ComponentClientKeyExchangeFactory factory, Provider provider){
        factory = initRequiredDisabledSignatureVerification(factory, provider);
        factory = initOptionalDisabledSignatureVerification(factory, provider);

        return factory;
    }

    /**
     * Fills in the default provider and then applies the full 21-entry set.
     */
    public static ComponentClientKeyExchangeFactory initAllClient(ComponentClientKeyExchangeFactory factory){
        return initAllClient(factory, SecurityProviders.getDefaultProvider());
    }

    /**
     * Fills in the default provider and then applies all four twins.
     */
    public static ComponentClientKeyExchangeFactory initAllClientDisabledSignatureVerification(ComponentClientKeyExchangeFactory factory){
        return initAllClientDisabledSignatureVerification(factory, SecurityProviders.getDefaultProvider());
    }

    /**
     * Applies the same 21 entries that ALL holds, but in a different order: group exchange with
     * SHA-256 comes first and group1 is the last Diffie-Hellman entry before the curves.
     */
    public static ComponentClientKeyExchangeFactory initAllClient(ComponentClientKeyExchangeFactory factory, String provider){
        return init(
                factory,
                provider,
                DH_GROUP_SHA256,
                DH_GROUP_SHA1,
                DH_GROUP14_SHA1,
                DH_GROUP14_SHA256,
                DH_GROUP15_SHA512,
                DH_GROUP16_SHA512,
                DH_GROUP17_SHA512,
                DH_GROUP18_SHA512,
                DH_GROUP1_SHA1,
                ECDH_SHA2_NIST_P_256,
                ECDH_SHA2_NIST_P_384,
                ECDH_SHA2_NIST_P_521,
                ECDH_SHA2_NIST_K_163,
                ECDH_SHA2_NIST_P_192,
                ECDH_SHA2_NIST_P_224,
                ECDH_SHA2_NIST_K_233,
                ECDH_SHA2_NIST_B_233,
                ECDH_SHA2_NIST_K_283,
                ECDH_SHA2_NIST_K_409,
                ECDH_SHA2_NIST_B_409,
                ECDH_SHA2_NIST_T_571
        );
    }

    /**
     * Applies the same four twins as ALL_DISABLED_SIGNATURE_VERIFICATION, but with the
     * group-exchange pair first.
     */
    public static ComponentClientKeyExchangeFactory initAllClientDisabledSignatureVerification(ComponentClientKeyExchangeFactory factory, String provider){
        return init(
            factory,
            provider,
            DH_GROUP_SHA256_DISABLED_SIGNATURE_VERIFICATION,
            DH_GROUP_SHA1_DISABLED_SIGNATURE_VERIFICATION,
            DH_GROUP14_SHA1_DISABLED_SIGNATURE_VERIFICATION,
            DH_GROUP1_SHA1_DISABLED_SIGNATURE_VERIFICATION
        );
    }

    /**
     * Same 21 entries in the same order as the String form, passed with a Provider object.
     */
    public static ComponentClientKeyExchangeFactory initAllClient(ComponentClientKeyExchangeFactory factory, Provider provider){
        return init(
                factory,
                provider,
                DH_GROUP_SHA256,
                DH_GROUP_SHA1,
                DH_GROUP14_SHA1,
                DH_GROUP14_SHA256,
                DH_GROUP15_SHA512,
                DH_GROUP16_SHA512,
                DH_GROUP17_SHA512,
                DH_GROUP18_SHA512,
                DH_GROUP1_SHA1,
                ECDH_SHA2_NIST_P_256,
                ECDH_SHA2_NIST_P_384,
                ECDH_SHA2_NIST_P_521,
                ECDH_SHA2_NIST_K_163,
                ECDH_SHA2_NIST_P_192,
                ECDH_SHA2_NIST_P_224,
                ECDH_SHA2_NIST_K_233,
                ECDH_SHA2_NIST_B_233,
                ECDH_SHA2_NIST_K_283,
                ECDH_SHA2_NIST_K_409,
                ECDH_SHA2_NIST_B_409,
                ECDH_SHA2_NIST_T_571
        );
    }

    /**
     * Same four twins in the same order as the String form, passed with a Provider object.
     */
    public static ComponentClientKeyExchangeFactory initAllClientDisabledSignatureVerification(ComponentClientKeyExchangeFactory factory, Provider provider){
        return init(
            factory,
            provider,
            DH_GROUP_SHA256_DISABLED_SIGNATURE_VERIFICATION,
            DH_GROUP_SHA1_DISABLED_SIGNATURE_VERIFICATION,
            DH_GROUP14_SHA1_DISABLED_SIGNATURE_VERIFICATION,
            DH_GROUP1_SHA1_DISABLED_SIGNATURE_VERIFICATION
        );
    }

    static {
        // Names are stored encoded in two packed tables; every entry after the first is prefixed by its length
        String[] strings = new String[41];
        // Pre-fills all 41 slots so that every slot read below holds a non-null String, even when
        // the tables yield fewer entries.
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Sets the length of the first entry of the first table, since that entry has no length
        // character in front of it.
        int entryLength = '\b';
        // Sets the per-table value that is XORed with the position mask for every character of
        // this table.
        int key = 29;
        // Starts one before the table, so the increment at the top of the loop lands on index 0
        // for the first entry and skips the length character for each later entry.
        int index = -1;
        for (int table = 0; table < 2; table++) {
            // Runs only for a table with characters in it, and breaks out once the next entry
            // would start at or past the end.
            while (packedLength > 0) {
                index++;
                // Takes entryLength characters that start just after the current position; for
                // example, a first entry of length 3 occupies indices 0 to 2.
                char[] chars = packed.substring(index, index + entryLength).toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    // Picks one of seven masks by position, so character 7 of an entry reuses the
                    // mask of character 0.
                    switch (i % 7) {
                        case 0:
                            mask = 34;
                            break;
                        case 1:
                            mask = 58;
                            break;
                        case 2:
                            mask = 113;
                            break;
                        case 3:
                            mask = 14;
                            break;
                        case 4:
                            mask = 114;
                            break;
                        case 5:
                            mask = 100;
                            break;
                        default:
                            mask = 112;
                            break;
                    }
                    // Each character is XORed with the table key combined with the position mask,
                    // and the result is written back in place.
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }
                // Interning makes equal names decoded from either table share one String instance,
                // and count gives each entry the next free slot.
                strings[count++] = new String(chars).intern();
                // Moves index to the length character of the next entry; in the length-3 example,
                // index goes from 0 to 3, where the next length is read.
                if ((index += entryLength) >= packedLength) {
                    break;
                }
                // Reads the next entry's length from the character at index, which the increment
                // at the top of the loop then skips.
                entryLength = packed.charAt(index);
            }
            // Resets state for the second table, which starts with its own first-entry length and
            // key.
            packed = "";
            packedLength = "".length();
            entryLength = '\f';
            key = 11;
            index = -1;
        }

        // Slots are read in a fixed order that differs from the order of the fields; every
        // exchange is built with the default provider here, so a provider given to an init helper
        // reaches only Entry.update.
        DH_GROUP1_SHA1 = new ClientKeyExchanges$1(strings[5],
                DiffieHellmanClientKeyExchange.group1Sha1(true, SecurityProviders.getDefaultProvider()));
        DH_GROUP1_SHA1_DISABLED_SIGNATURE_VERIFICATION = new ClientKeyExchanges$2(strings[16],
                DiffieHellmanClientKeyExchange.group1Sha1(false, SecurityProviders.getDefaultProvider()));
        DH_GROUP14_SHA1 = new ClientKeyExchanges$3(strings[27],
                DiffieHellmanClientKeyExchange.group14Sha1(true, SecurityProviders.getDefaultProvider()));
        DH_GROUP14_SHA1_DISABLED_SIGNATURE_VERIFICATION = new ClientKeyExchanges$4(strings[6],
                DiffieHellmanClientKeyExchange.group14Sha1(false, SecurityProviders.getDefaultProvider()));
        DH_GROUP14_SHA256 = new ClientKeyExchanges$5(strings[12],
                DiffieHellmanClientKeyExchange.group14Sha256(true, SecurityProviders.getDefaultProvider()));
        DH_GROUP15_SHA512 = new ClientKeyExchanges$6(strings[21],
                DiffieHellmanClientKeyExchange.group15Sha512(true, SecurityProviders.getDefaultProvider()));
        DH_GROUP16_SHA512 = new ClientKeyExchanges$7(strings[19],
                DiffieHellmanClientKeyExchange.group16Sha512(true, SecurityProviders.getDefaultProvider()));
        DH_GROUP17_SHA512 = new ClientKeyExchanges$8(strings[29],
                DiffieHellmanClientKeyExchange.group17Sha512(true, SecurityProviders.getDefaultProvider()));
        DH_GROUP18_SHA512 = new ClientKeyExchanges$9(strings[2],
                DiffieHellmanClientKeyExchange.group18Sha512(true, SecurityProviders.getDefaultProvider()));
        // Group-exchange entries wrap an exchange created by defaultExchange, which takes a
        // further decoded name as its first argument.
        DH_GROUP_SHA1 = new ClientKeyExchanges$10(strings[1],
                DiffieHellmanGroupClientKeyExchange.defaultExchange(strings[26], true, SecurityProviders.getDefaultProvider()));
        // This twin differs from DH_GROUP_SHA1 in the false flag and in the slots that supply its
        // names.
        DH_GROUP_SHA1_DISABLED_SIGNATURE_VERIFICATION = new ClientKeyExchanges$11(strings[40],
                DiffieHellmanGroupClientKeyExchange.defaultExchange(strings[38], false, SecurityProviders.getDefaultProvider()));
        DH_GROUP_SHA256 = new ClientKeyExchanges$12(strings[7],
                DiffieHellmanGroupClientKeyExchange.defaultExchange(strings[31], true, SecurityProviders.getDefaultProvider()));
        DH_GROUP_SHA256_DISABLED_SIGNATURE_VERIFICATION = new ClientKeyExchanges$13(strings[8],
                DiffieHellmanGroupClientKeyExchange.defaultExchange(strings[32], false, SecurityProviders.getDefaultProvider()));
        // Elliptic-curve entries construct the exchange directly from a decoded name, always with
        // the flag true.
        ECDH_SHA2_NIST_P_256 = new ClientKeyExchanges$14(strings[25],
                new EcDiffieHellmanClientKeyExchange(strings[15], true, SecurityProviders.getDefaultProvider()));
        ECDH_SHA2_NIST_P_384 = new ClientKeyExchanges$15(strings[11],
                new EcDiffieHellmanClientKeyExchange(strings[0], true, SecurityProviders.getDefaultProvider()));
        ECDH_SHA2_NIST_P_521 = new ClientKeyExchanges$16(strings[18],
                new EcDiffieHellmanClientKeyExchange(strings[14], true, SecurityProviders.getDefaultProvider()));
        ECDH_SHA2_NIST_K_163 = new ClientKeyExchanges$17(strings[33],
                new EcDiffieHellmanClientKeyExchange(strings[22], true, SecurityProviders.getDefaultProvider()));
        ECDH_SHA2_NIST_P_192 = new ClientKeyExchanges$18(strings[34],
                new EcDiffieHellmanClientKeyExchange(strings[35], true, SecurityProviders.getDefaultProvider()));
        ECDH_SHA2_NIST_P_224 = new ClientKeyExchanges$19(strings[20],
                new EcDiffieHellmanClientKeyExchange(strings[17], true, SecurityProviders.getDefaultProvider()));
        ECDH_SHA2_NIST_K_233 = new ClientKeyExchanges$20(strings[37],
                new EcDiffieHellmanClientKeyExchange(strings[23], true, SecurityProviders.getDefaultProvider()));
        ECDH_SHA2_NIST_B_233 = new ClientKeyExchanges$21(strings[9],
                new EcDiffieHellmanClientKeyExchange(strings[4], true, SecurityProviders.getDefaultProvider()));
        ECDH_SHA2_NIST_K_283 = new ClientKeyExchanges$22(strings[3],
                new EcDiffieHellmanClientKeyExchange(strings[39], true, SecurityProviders.getDefaultProvider()));
        ECDH_SHA2_NIST_K_409 = new ClientKeyExchanges$23(strings[13],
                new EcDiffieHellmanClientKeyExchange(strings[10], true, SecurityProviders.getDefaultProvider()));
        ECDH_SHA2_NIST_B_409 = new ClientKeyExchanges$24(strings[24],
                new EcDiffieHellmanClientKeyExchange(strings[36], true, SecurityProviders.getDefaultProvider()));
        ECDH_SHA2_NIST_T_571 = new ClientKeyExchanges$25(strings[30],
                new EcDiffieHellmanClientKeyExchange(strings[28], true, SecurityProviders.getDefaultProvider()));
        // Must follow every assignment above, because the array copies the field values as they
        // stand when it is built.
        ALL = new ClientKeyExchanges$Entry[]{DH_GROUP1_SHA1, DH_GROUP14_SHA1, DH_GROUP14_SHA256, DH_GROUP15_SHA512, DH_GROUP16_SHA512,
                DH_GROUP17_SHA512, DH_GROUP18_SHA512, DH_GROUP_SHA1, DH_GROUP_SHA256, ECDH_SHA2_NIST_P_256,
                ECDH_SHA2_NIST_P_384, ECDH_SHA2_NIST_P_521, ECDH_SHA2_NIST_K_163, ECDH_SHA2_NIST_P_192,
                ECDH_SHA2_NIST_P_224, ECDH_SHA2_NIST_K_233, ECDH_SHA2_NIST_B_233, ECDH_SHA2_NIST_K_283,
                ECDH_SHA2_NIST_K_409, ECDH_SHA2_NIST_B_409, ECDH_SHA2_NIST_T_571};
        // Built last, from the four twins assigned above.
        ALL_DISABLED_SIGNATURE_VERIFICATION = new ClientKeyExchanges$Entry[]{DH_GROUP1_SHA1_DISABLED_SIGNATURE_VERIFICATION,
                DH_GROUP14_SHA1_DISABLED_SIGNATURE_VERIFICATION, DH_GROUP_SHA1_DISABLED_SIGNATURE_VERIFICATION,
                DH_GROUP_SHA256_DISABLED_SIGNATURE_VERIFICATION};
    }
}
