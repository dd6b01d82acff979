/*
 * Lists MAC names and builds a Mac for each direction from a name and a KeyFactory.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.util.List;

public interface MacFactory {
  List<String> macs();

  Mac clientToServerMacFor(String name, KeyFactory keyFactory) throws MacFactory$OperationException;

  Mac serverToClientMacFor(String name, KeyFactory keyFactory) throws MacFactory$OperationException;
}
