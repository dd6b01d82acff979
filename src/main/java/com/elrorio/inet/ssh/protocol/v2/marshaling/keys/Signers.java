/*
 * Fills a ComponentSigner with JCE-backed signers, each keyed by an entry of a fixed name table
 * and built around the same provider object, then returns that same ComponentSigner so the call
 * can be chained.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

public class Signers {

    static private final String[] signerNames = {"", "", "", ""};

    public static ComponentSigner init(ComponentSigner signer, Object provider) {
        signer.set(
            new ComponentSigner$Entry[] {
                new ComponentSigner$Entry(signerNames[3], new JceRsaSigner(provider))
            });
        signer.set(new ComponentSigner$Entry(signerNames[0], new JceDsaSigner(provider)));
        signer.set(new ComponentSigner$Entry(signerNames[2], new JceEcSigner(provider)));
        // Name indexes 1 and 2 both get an EC signer, each a separate instance.
        signer.set(new ComponentSigner$Entry(signerNames[1], new JceEcSigner(provider)));
        return signer;
    }

    private Signers() {
    }
}
