/*
 * Reads the RSA variant of the key format: the decoded key bytes are parsed as the DER sequence
 * shown in the comment inside restoreKeyPair. Only the modulus, public exponent and private
 * exponent are kept, and they are used to build a public and a private key spec. The algorithm
 * name and the key type come from a two-entry table built in the static initializer.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends OpenSSHFormat {

    @Override
    protected String getAlgorithm() {
        // The base class places this name in the expected first and last lines, so it must match
        // the key text.
        return tags[0];
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
    	
    	/*
    	 * 	SEQUENCE {
		        version           Version,
		        modulus           INTEGER,  -- n
		        publicExponent    INTEGER,  -- e
		        privateExponent   INTEGER,  -- d
		        prime1            INTEGER,  -- p
		        prime2            INTEGER,  -- q
		        exponent1         INTEGER,  -- d mod (p-1)
		        exponent2         INTEGER,  -- d mod (q-1)
		        coefficient       INTEGER,  -- (inverse of q) mod p
		        otherPrimeInfos   OtherPrimeInfos OPTIONAL
		}
    	 */
 			
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        
        // Each readByte skips the tag byte of the next field. The first tag and length belong to
        // the outer SEQUENCE, and the version INTEGER is then read and discarded.
        reader.readByte();
        reader.readLength();
        reader.readByte();
        reader.readBigInteger();
        reader.readByte();
        // These are modulus n, public exponent e and private exponent d, in that order.
        BigInteger element1 = reader.readBigInteger();
        reader.readByte();
        BigInteger element2 = reader.readBigInteger();
        reader.readByte();
        BigInteger element3 = reader.readBigInteger();
		
        RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(element1, element2);
        // The private spec uses only n and d, so the primes and CRT values that follow d are never
        // read.
        RSAPrivateKeySpec privateKeySpec =  new RSAPrivateKeySpec(element1, element3);
        
        // tags[1] is passed as the algorithm name of the spec.
        return new KeyPairSpec(tags[1], publicKeySpec, privateKeySpec);
        
    }

    private static final String algorithmName;
    private static final String[] tags;
  
    static {
    	
        String str1 = "";
        String[] intermediate = new String[2];
        java.util.Arrays.fill(intermediate, "");
        int a = 0;
        int b = -1;
        int c = 3;
        
        // This uses the same run-and-mask scheme as the base class with its own masks, a fixed
        // delimiter of 124 and a first run of length 3, and it stops when the source is used up.
        while (!str1.isEmpty()) {
            b++;
            char[] n = str1.substring(b, b + c).toCharArray();
            
            for (int k = 0; k < n.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0: mask = 17; break;
                    case 1: mask = 54; break;
                    case 2: mask = 30; break;
                    case 3: mask = 17; break;
                    case 4: mask = 49; break;
                    case 5: mask = 125; break;
                    default: mask = 34; break;
                }
                n[k] ^= 124 ^ mask;
            }
            intermediate[a++] = new String(n).intern();

            b += c;
            if (b < str1.length())
                c = str1.charAt(b);
            else break;
        }
        
        tags = intermediate;
        algorithmName = tags[0];
        
    }   
}
