package com.elrorio.util;

/**
 * Reads and writes primitive values in a byte array, in one byte order. Each write returns the
 * array written to.
 */
public interface PrimitiveCodec {

    boolean readBoolean(byte[] data, int index);

    char readChar(byte[] data, int index);

    short readShort(byte[] data, int index);

    int readInt(byte[] data, int index);

    long readLong(byte[] data, int index);

    float readFloat(byte[] data, int index);

    double readDouble(byte[] data, int index);

    byte[] writeBoolean(boolean value, byte[] data, int index);

    byte[] writeChar(char value, byte[] data, int index);

    byte[] writeShort(short value, byte[] data, int index);

    byte[] writeInt(int value, byte[] data, int index);

    byte[] writeLong(long value, byte[] data, int index);

    byte[] writeFloat(float value, byte[] data, int index);

    byte[] writeDouble(double value, byte[] data, int index);
}
