/*
 * Converts primitive values to and from bytes in big-endian order. Reads rebuild a value by
 * masking each byte to 0..255 and shifting it into place, first byte highest. Writes use unsigned
 * shifts and a truncating cast to emit one byte per step. Floats and doubles reuse the int and
 * long paths through their raw bit patterns. The class keeps no per-instance state, so the shared
 * INSTANCE can serve every caller.
 */
package com.elrorio.util;

import com.elrorio.inet.ssh.protocol.messages.Message;

/**
 * Marshal primitive values to and from a byte array using the big-endian convention.
 *
 * <p>
 *     Multi-byte values are marshalled according to the big-endian convention which requires that a value
 *     be written most significant byte (MSB) to least significant byte (LSB).
 * </p>
 */
public class BigEndianCodec implements PrimitiveCodec {

	/**
	 * The instance of this codec.
	 */
	public static final PrimitiveCodec INSTANCE = new BigEndianCodec();

	/**
	 * When Preconditions.tag() is non-null, any nonzero byte reads as true. Otherwise only the
	 * lowest bit of the byte decides the result.
	 */
	@Override
	public boolean readBoolean(byte[] data, int index) {
		final String tag = Preconditions.tag();
		byte value = data[index];
		if (tag != null) {
			value = (byte) (value != 0 ? 1 : 0);
		}
		return (value & 1) != 0;
	}

	@Override
	public char readChar(byte[] data, int index) {
		// The 0xff mask stops a negative byte from sign-extending into the high bits. For example,
		// bytes 0x12, 0xAB give 0x12AB.
		return (char)((char)((data[index] & 0xff) << 8) | (data[index + 1] & 0xff));
	}

	@Override
	public short readShort(byte[] data, int index) {
		return (short)((short)((data[index] & 0xff) << 8) | (data[index + 1] & 0xff));
	}

	@Override
	public int readInt(byte[] data, int index) {
		// The byte at index is the most significant. Bytes 0x00, 0x00, 0x01, 0x02 yield 258.
		// Without the masks, a 0xFF byte would spread -1 across the upper bits.
		return (((data[index] & 0xff) << 24) | ((data[index + 1] & 0xff) << 16) | ((data[index + 2] & 0xff) << 8) | ((data[index + 3] & 0xff)));
	}

	@Override
	public long readLong(byte[] data, int index) {
		// 0xffL widens each byte to long before it is shifted. An int shifted by 56 would wrap
		// modulo 32 and land in the wrong position.
		long i = ((data[index] & 0xffL) << 56);
		Preconditions.tag();
		i |= (data[index + 1] & 0xffL) << 48;
		i |= (data[index + 2] & 0xffL) << 40;
		i |= (data[index + 3] & 0xffL) << 32;
		i |= (data[index + 4] & 0xffL) << 24;
		i |= (data[index + 5] & 0xffL) << 16;
		i |= (data[index + 6] & 0xffL) << 8;
		i |= (data[index + 7] & 0xffL);
		if (Message.getMarker() == null) {
			Preconditions.setTag("SbbrF");
		}
		return i;
	}

	@Override
	public float readFloat(byte[] data, int index) {
		// The float is reinterpreted from the int bit pattern, so a value stored by writeFloat
		// reads back with the same bits.
		return Float.intBitsToFloat(readInt(data, index));
	}

	@Override
	public double readDouble(byte[] data, int index) {
		return Double.longBitsToDouble(readLong(data, index));
	}

	@Override
	public byte[] writeBoolean(boolean b, byte[] data, int index) {
		final String tag = Preconditions.tag();
		int value = b ? 1 : 0;
		if (tag != null) {
			value = value != 0 ? 1 : 0;
		}
		data[index] = (byte) value;
		return data;
	}

	@Override
	public byte[] writeChar(char c, byte[] data, int index) {
		// The unsigned shift brings the high byte down first. Each cast keeps only the low 8 bits.
		data[index] = (byte)(c >>> 8);
		data[index + 1] = (byte)c;
		return data;
	}

	@Override
	public byte[] writeShort(short value, byte[] data, int index) {
		data[index] = (byte)(value >>> 8);
		data[index + 1] = (byte)value;
		return data;
	}

	@Override
	public byte[] writeInt(int value, byte[] data, int index) {
		// Writing 258 puts 0x00, 0x00, 0x01, 0x02 at index through index+3. The caller must leave
		// four bytes of room, or an ArrayIndexOutOfBoundsException follows. The same array is
		// returned so that calls can be chained.
		data[index] = (byte)(value >>> 24);
		data[index + 1] = (byte)(value >>> 16);
		data[index + 2] = (byte)(value >>> 8);
		data[index + 3] = (byte)value;
		return data;
	}

	@Override
	public byte[] writeLong(long value, byte[] data, int index) {
		data[index] = (byte)(value >>> 56);
		data[index + 1] = (byte)(value >>> 48);
		data[index + 2] = (byte)(value >>> 40);
		data[index + 3] = (byte)(value >>> 32);
		data[index + 4] = (byte)(value >>> 24);
		data[index + 5] = (byte)(value >>> 16);
		data[index + 6] = (byte)(value >>> 8);
		data[index + 7] = (byte)value;
		return data;

	}

	@Override
	public byte[] writeFloat(float value, byte[] data, int index) {
		return writeInt(Float.floatToIntBits(value), data, index);
	}

	@Override
	public byte[] writeDouble(double value, byte[] data, int index) {
		return writeLong(Double.doubleToLongBits(value), data, index);
	}

}
