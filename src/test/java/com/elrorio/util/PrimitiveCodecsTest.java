/*
 * Checks the big-endian integer codec and the hex codec by round-tripping values and by feeding
 * each one input that is too short or malformed.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class PrimitiveCodecsTest {

    @Test
    void bigEndianWritesTheMostSignificantByteFirst() {
        PrimitiveCodec codec = BigEndianCodec.INSTANCE;
        // 0x01020304 comes out as 1, 2, 3, 4, so the most significant byte goes to the lowest
        // index.
        byte[] data = codec.writeInt(0x01020304, new byte[4], 0);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, data);
        assertEquals(0x01020304, codec.readInt(data, 0));
        // -2 has every high bit set, so reading it back exercises the sign across all eight bytes.
        assertEquals(-2L, codec.readLong(codec.writeLong(-2L, new byte[8], 0), 0));
        // Reading an int needs four bytes from the offset, so a three-byte array throws rather
        // than being padded.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> codec.readInt(new byte[3], 0));
    }

    @Test
    void hexCodecFormatsAndParsesBytes() {
        assertEquals("0a:ff", HexCodec.toHex(new byte[] {10, -1}));
        assertArrayEquals(new byte[] {10, -1}, HexCodec.fromHex("0a:ff"));
        // With an empty separator, "abc" is read in pairs, "ab" then "c", and the odd last digit
        // becomes the byte 0x0c.
        assertArrayEquals(new byte[] {(byte) 0xab, 0x0c}, new HexCodec("").parse("abc"));
        assertThrows(NumberFormatException.class, () -> HexCodec.fromHex("0a:zz"));
        // Offset 1 with length 2 reaches past the end of a two-byte array.
        assertThrows(IndexOutOfBoundsException.class, () -> HexCodec.toHex(new byte[2], 1, 2));
    }
}
