/*
 * Maps elliptic-curve object identifiers (OIDs) to short curve identifiers, and finds the named
 * curve behind a Java or Bouncy Castle EC key. The static block builds one table from the decoded
 * string array, with each OID as a key and an identifier as its value. oidFor and parametersFor
 * search the table by value. identifierFor searches it by key, after oidOf has matched the key's
 * domain parameters against every curve Bouncy Castle knows. When the table has no match, each
 * lookup falls back to its input, so an OID with no table entry comes back unchanged.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.util.CollectionUtils;
import com.elrorio.util.KeyValue;

import java.security.Key;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.Enumeration;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.jce.spec.ECParameterSpec;

public class NamedEllipticCurveDomainParameters {

    /**
     * Filled once in the static block and only read afterwards; a search by identifier takes the
     * first match in the map's iteration order.
     */
    private static final Map<String, String> curveNamesByOid;
    /**
     * Decoded table: slots 0, 1 and 3 supply OIDs, slots 2, 7 and 5 their identifiers, and slots 6
     * and 4 are String.format patterns for the two error messages.
     */
    private static final String[] strings;

    static {
        // Decodes the obfuscated string constants
        String[] decoded = new String[8];
        // Prefilling keeps any slot the decoders do not reach non-null, so building the map and
        // formatting messages never meet a null.
        java.util.Arrays.fill(decoded, "");
        // The first call fills from slot 0 and returns the next free slot, where the second call
        // continues with its own key.
        int count = decodeAll("", 19, 42, decoded, 0);
        decodeAll("", 25, 17, decoded, count);
        strings = decoded;
        curveNamesByOid = CollectionUtils.entriesToMap(new KeyValue[] {
            KeyValue.of(strings[0], strings[2]),
            KeyValue.of(strings[1], strings[7]),
            KeyValue.of(strings[3], strings[5])
        });
    }

    /**
     * Layout: the first chunk is firstLength chars long, and after each chunk one char holds the
     * next chunk's length. Starting offset at -1 and incrementing it before each chunk skips that
     * length char. Example: with firstLength 3, chunk one is 0..3; if the char at 3 has value 2,
     * chunk two is 4..6. Nothing bounds-checks target, so it must have room. An empty packed
     * string returns count unchanged.
     */
    private static int decodeAll(String packed, int firstLength, int key, String[] target, int count) {
        int chunkLength = firstLength;
        int offset = -1;
        if (packed.isEmpty()) return count;
        while (true) {
            offset++;
            target[count++] = decode(packed.substring(offset, offset + chunkLength), key);
            if ((offset += chunkLength) < packed.length()) {
                chunkLength = packed.charAt(offset);
            } else {
                return count;
            }
        }
    }

    /**
     * Each char is XORed with key ^ mask, and the mask cycles through seven fixed values by index
     * mod 7. Interning makes equal results share one instance.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 101;
                    break;
                case 2:
                    mask = 19;
                    break;
                case 3:
                    mask = 101;
                    break;
                case 4:
                    mask = 16;
                    break;
                case 5:
                    mask = 36;
                    break;
                default:
                    mask = 122;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * Linear reverse lookup. Input with no table entry, such as an OID, is returned unchanged. A
     * null name matches nothing, so null comes back.
     */
    public static String oidFor(String curveName) {
        return curveNamesByOid.entrySet().stream()
            .filter(entry -> entry.getValue().equals(curveName))
            .map(Map.Entry::getKey)
            .findFirst()
            .orElse(curveName);
    }

    /**
     * JCA key params are converted to a Bouncy Castle spec first; Bouncy Castle keys give their
     * spec directly. The result is the table identifier, or the raw OID. Any other key type throws
     * IllegalArgumentException; a null key throws NullPointerException from getClass.
     */
    public static String identifierFor(Key key) {

        if (key instanceof ECPublicKey) {
            String oid = oidOf(EC5Util.convertSpec(((ECPublicKey) key).getParams()));
            return curveNamesByOid.getOrDefault(oid, oid);
        }
        if (key instanceof org.bouncycastle.jce.interfaces.ECPublicKey) {
            String oid = oidOf(((org.bouncycastle.jce.interfaces.ECPublicKey) key).getParameters());
            return curveNamesByOid.getOrDefault(oid, oid);
        }
        if (key instanceof ECPrivateKey) {
            String oid = oidOf(EC5Util.convertSpec(((ECPrivateKey) key).getParams()));
            return curveNamesByOid.getOrDefault(oid, oid);
        }
        if (key instanceof org.bouncycastle.jce.interfaces.ECPrivateKey) {
            String oid = oidOf(((org.bouncycastle.jce.interfaces.ECPrivateKey) key).getParameters());
            return curveNamesByOid.getOrDefault(oid, oid);
        }

        throw new IllegalArgumentException(String.format(strings[6], key.getClass()));

    }

    /**
     * Order: the identifier is tried as a table value (looked up by its OID), then as an OID
     * string, then as a Bouncy Castle curve name. Null is returned if the last lookup also fails.
     */
    public static X9ECParameters parametersFor(String identifier) {
        for (Map.Entry<String, String> entry : curveNamesByOid.entrySet()) {
            if (entry.getValue().equals(identifier)) {
                return ECNamedCurveTable.getByOID(new ASN1ObjectIdentifier(entry.getKey()));
            }
        }

        X9ECParameters parameters = ECNamedCurveTable.getByOID(new ASN1ObjectIdentifier(identifier));
        if (parameters == null) {
            parameters = ECNamedCurveTable.getByName(identifier);
        }
        return parameters;
    }

    /**
     * Scans every Bouncy Castle curve name and compares order n, cofactor h, curve and generator
     * G. Each step builds that curve's parameters, so the cost grows with the table. The first
     * match wins; a curve with no match throws.
     */
    private static String oidOf(ECParameterSpec paramSpec) {
        Enumeration names = ECNamedCurveTable.getNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            X9ECParameters parameters = ECNamedCurveTable.getByName(name);
            if (parameters.getN().equals(paramSpec.getN())
                && parameters.getH().equals(paramSpec.getH())
                && parameters.getCurve().equals(paramSpec.getCurve())
                && parameters.getG().equals(paramSpec.getG())) {
                return ECNamedCurveTable.getOID(name).toString();
            }
        }
        throw new IllegalArgumentException(String.format(strings[4], paramSpec));
    }

    /**
     * Only static members exist, so instances are blocked.
     */
    private NamedEllipticCurveDomainParameters() {
    }

}
