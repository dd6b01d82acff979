/*
 * Checks three stream helpers. A byte queue grows past its starting capacity, drops bytes from its
 * front and can be truncated. An array input stream reads only its slice. A serializer pair counts
 * as closed only when it has no output stream.
 */
package com.elrorio.util.stream;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.util.codec.PropertyMapFormat;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class StreamsTest {

    @Test
    void byteQueueGrowsAndDiscardsFromTheFront() {
        // The starting capacity is 2, so writing five bytes forces the queue to grow.
        ByteQueue queue = new ByteQueue(2);
        queue.write(new byte[] {1, 2, 3, 4, 5}, 0, 5);
        // Discarding 2 drops 1 and 2 from the front and leaves 3, 4, 5.
        queue.discard(2);
        assertArrayEquals(new byte[] {3, 4, 5}, queue.toByteArray());
        // setSize(1) keeps the front byte and cuts the rest.
        queue.setSize(1);
        assertArrayEquals(new byte[] {3}, queue.toByteArray());
    }

    @Test
    void byteQueueRefusesASizeOutsideItsBuffer() {
        // A size of 3 over a two-byte buffer is refused, and so is a negative size.
        assertThrows(IllegalArgumentException.class, () -> new ByteQueue(new byte[2], 3));
        assertThrows(IllegalArgumentException.class, () -> new ByteQueue().setSize(-1));
    }

    @Test
    void arrayInputStreamReadsItsSliceThenEnds() {
        // Offset 1 with length 3 exposes 8, 7 and 200 and leaves 9 outside the slice.
        ArrayInputStream in = new ArrayInputStream(new byte[] {9, 8, 7, (byte) 200}, 1, 3);
        byte[] bytes = new byte[2];
        assertEquals(2, in.read(bytes));
        assertArrayEquals(new byte[] {8, 7}, bytes);
        // The byte written as (byte) 200 reads back as 200 because read gives an unsigned value
        // from 0 to 255.
        assertEquals(200, in.read());
        assertEquals(-1, in.read());
        // Past the slice, both the single-byte read and the array read report end of stream with
        // -1.
        assertEquals(-1, in.read(bytes, 0, 2));
    }

    @Test
    void serializerPairIsClosedOnlyWhenItCannotWrite() {
        PropertyMapFormat codec = new PropertyMapFormat(UTF_8, "=");
        // A provider with no input but a working output is open, while one with input but no
        // output is closed, so closure depends on being able to write.
        assertFalse(SerializerPair.of(new DefaultStreamProvider(null, new ByteArrayOutputStream()), codec).isClosed());
        assertTrue(SerializerPair.of(new DefaultStreamProvider(new ByteArrayInputStream(new byte[0]), null), codec).isClosed());
    }
}
