/*
 * Encodes and decodes primitives in byte arrays, with the least significant byte at the given
 * offset. Each read builds the value from masked, shifted bytes. Each write stores successive
 * 8-bit slices of the value. Float and double go through their raw IEEE 754 bit patterns by way of
 * the int and long methods. Writes return the array they fill, so calls can be chained.
 */
package com.elrorio.util;

/**
 * Reads and writes little-endian data to and from byte arrays.
 */
public class LittleEndian implements PrimitiveCodec {

    /**
     * The class holds no fields, so this one object can serve every caller.
     */
    public static final PrimitiveCodec INSTANCE = new LittleEndian();

    @Override
    public boolean readBoolean(byte[] b, int offset) {
        return ((b[offset])!=0);
    }

    @Override
    public char readChar(byte[] b, int offset) {
        // Masking with 0xff stops sign extension: without it, byte 0xFF would become -1 and set
        // every high bit.
        char c = (char)( (b[offset] &0xff));
        c |= ((b[offset+1] &0xff)<<8);
        return c;
    }

    @Override
    public short readShort(byte[] b, int offset) {
        short s = (short)( (b[offset] &0xff));
        s |= ((b[offset+1] &0xff)<<8);
        return s;
    }

    @Override
    public int readInt(byte[] b, int offset) {
        // Bytes 0x78, 0x56, 0x34, 0x12 starting at offset give 0x12345678. The caller must leave
        // room for offset+3, or the read throws ArrayIndexOutOfBoundsException.
        int i =  (b[offset  ] &0xff);
        i |=    ((b[offset+1] &0xff)<<8);
        i |=    ((b[offset+2] &0xff)<<16);
        i |=    ((b[offset+3] &0xff)<<24);
        return i;
    }

    @Override
    public long readLong(byte[] b, int offset) {
        // The long mask 0xffL widens each byte to 64 bits before shifting. Int shifts wrap their
        // count modulo 32, so shifts of 32 to 56 would misplace those bytes.
        long l =  (b[offset+0] &0xffL);
        l |=    ((b[offset+1] &0xffL)<< 8);
        l |=    ((b[offset+2] &0xffL)<<16);
        l |=    ((b[offset+3] &0xffL)<<24);
        l |=    ((b[offset+4] &0xffL)<<32);
        l |=    ((b[offset+5] &0xffL)<<40);
        l |=    ((b[offset+6] &0xffL)<<48);
        l |=    ((b[offset+7] &0xffL)<<56);

        return l;
    }

    @Override
    public float readFloat(byte[] b, int offset) {
        // The int bits are reinterpreted rather than converted numerically, so writeFloat followed
        // by readFloat gives back the stored bit pattern.
        return Float.intBitsToFloat(readInt(b,offset));
    }

    @Override
    public double readDouble(byte[] b, int offset) {
        return Double.longBitsToDouble(readLong(b,offset));
    }

    @Override
    public byte[] writeBoolean(boolean flag, byte[] b, int offset) {
        // True is stored as 1, and readBoolean treats any nonzero byte as true.
        b[offset]= (byte)(flag ? 1 : 0);
        return b;
    }

    @Override
    public byte[] writeChar(char c, byte[] b, int offset) {
        // The byte cast keeps only the low 8 bits, so writes need no mask, and >>> moves each next
        // byte down.
        b[offset]=   (byte)c;
        b[offset+1] =(byte)(c >>> 8);
        return b;
    }

    @Override
    public byte[] writeShort(short s, byte[] b, int offset) {
        b[offset]=   (byte)s;
        b[offset+1] =(byte)(s >>> 8);
        return b;
    }

    @Override
    public byte[] writeInt(int i, byte[] b, int offset) {
        b[offset  ]= (byte)i;
        b[offset+1]= (byte)(i >>> 8);
        b[offset+2]= (byte)(i >>> 16);
        b[offset+3]= (byte)(i >>> 24);
        return b;
    }

    @Override
    public byte[] writeLong(long l, byte[] b, int offset) {
        b[offset+0]= (byte)l;
        b[offset+1]= (byte)(l >>> 8);
        b[offset+2]= (byte)(l >>> 16);
        b[offset+3]= (byte)(l >>> 24);
        b[offset+4]= (byte)(l >>> 32);
        b[offset+5]= (byte)(l >>> 40);
        b[offset+6]= (byte)(l >>> 48);
        b[offset+7]= (byte)(l >>> 56);
        return b;
    }

    @Override
    public byte[] writeFloat(float f, byte[] b, int offset) {
        return writeInt(Float.floatToIntBits(f), b, offset);
    }

    @Override
    public byte[] writeDouble(double d, byte[] b, int offset) {
        return writeLong(Double.doubleToLongBits(d), b, offset);
    }
}
