package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.io.OutputStream;

public interface Mac {
  public static final Mac NULL = new Mac() {
    @Override
    public int digestLength() {
      return 0;
    }

    @Override
    public void apply(byte[] input, byte[] output, int offset, int opCode, OutputStream stream) {
    }

    @Override
    public void assertMacValid(byte[] input, byte[] output, int offset, int opCode, byte[] mac) {
    }
  };

  int digestLength();

  void apply(byte[] input, byte[] output, int offset, int opCode, OutputStream stream) throws Mac$OperationException;

  void assertMacValid(byte[] input, byte[] output, int offset, int opCode, byte[] mac) throws Mac$OperationException;
}
