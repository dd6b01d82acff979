/*
 * Contract for turning a passphrase into key, IV and MAC bytes of sizes the caller chooses.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

public interface Record$KeyDerivation {

    Record$KeyData keyDataFor(String password, int keySize, int ivSize, int macSize) throws Exception;
}
