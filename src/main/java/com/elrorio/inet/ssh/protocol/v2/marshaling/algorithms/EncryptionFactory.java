/*
 * Lists the encryption names it supports and builds an Encryption for one direction of the
 * connection. The key material comes from a KeyFactory, and a mode selects encryption or
 * decryption.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.util.List;

public interface EncryptionFactory {

    List<String> encryptions();

    Encryption clientToServerEncryptionFor(String name, KeyFactory keyFactory,
                                           EncryptionFactory$Mode mode) throws EncryptionFactory$OperationException;

    Encryption serverToClientEncryptionFor(String name, KeyFactory keyFactory,
                                           EncryptionFactory$Mode mode) throws EncryptionFactory$OperationException;
}
