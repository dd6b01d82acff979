/*
 * Contract for a per-packet MAC. apply takes a sequence number, a data range and an output stream.
 * assertMacValid also takes a mac to check. Both may throw Mac$OperationException.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.io.OutputStream;

public interface Mac {
  /**
   * Has a length of zero, writes nothing and accepts any mac.
   */
  public static final Mac NULL = new Mac() {
    @Override
    public int digestLength() {
      return 0;
    }

    @Override
    public void apply(byte[] sequenceNumber, byte[] data, int offset, int length, OutputStream stream) {
    }

    @Override
    public void assertMacValid(byte[] sequenceNumber, byte[] data, int offset, int length, byte[] mac) {
    }
  };

  int digestLength();

  void apply(byte[] sequenceNumber, byte[] data, int offset, int length, OutputStream stream) throws Mac$OperationException;

  void assertMacValid(byte[] sequenceNumber, byte[] data, int offset, int length, byte[] mac) throws Mac$OperationException;
}
