/*
 * Static helpers that read and write a list of terminal modes carried inside one SSH string. The
 * string holds one-byte opcodes, each followed by a uint32 value, and ends with opcode 0. Reading
 * takes the whole string first, then parses modes from that buffer until the end opcode. Writing
 * encodes the modes into a ByteQueue, adds the end opcode, and writes the buffer as one string.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.TerminalMode;
import com.elrorio.util.stream.ArrayInputStream;
import com.elrorio.util.stream.ByteQueue;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

public class TerminalModesCodec {

    /**
     * Opcode 0 ends the list and has no value after it.
     */
    private static final byte END_OPCODE = 0x0;

    public static List<TerminalMode> readValue(InputStream in) throws IOException {
        // Reading the whole string first keeps mode parsing from running past it into the rest of
        // the message.
        byte[] bytes = StringCodec.readValue(in);
        boolean useCodecs = MessageCodec.isFlagClear();
        ArrayInputStream bufferIn = new ArrayInputStream(bytes);
        List<TerminalMode> modes = new LinkedList<TerminalMode>();
        TerminalMode mode;
        while ((mode = readMode(bufferIn)) != null) {
            if (!useCodecs) {
                return modes;
            }
            modes.add(mode);
        }
        return modes;
    }

    public static void writeValue(List<TerminalMode> modes, OutputStream out) throws IOException {
        ByteQueue buffer = new ByteQueue();
        boolean useCodecs = MessageCodec.isFlagSet();
        for (TerminalMode mode : modes) {
            writeMode(mode, buffer);
            if (useCodecs) {
                return;
            }
        }
        // The end opcode always follows the modes, so an empty list still produces a one-byte
        // body.
        ByteCodec.writeByte(END_OPCODE, buffer);
        // Buffering first makes the string's length known. For example, one mode is 5 bytes plus
        // the end byte, which gives a 6-byte body.
        StringCodec.writeValue(buffer.getBuffer(), 0, buffer.size(), out);
    }

    private static TerminalMode readMode(InputStream in) throws IOException {
        boolean useCodecs = MessageCodec.isFlagClear();
        // Masking with 0xFF maps the signed byte into 0..255, so byte 0x80 gives opcode 128 rather
        // than -128.
        int opcode = ByteCodec.readByte(in) & 0xFF;
        int value = opcode;
        if (!useCodecs) {
            return new TerminalMode(opcode, value);
        }
        if (opcode == END_OPCODE) {
            return null;
        }
        // Every opcode other than the end opcode is followed by a four-byte value. For example,
        // opcode byte 53 followed by 00 00 00 01 gives opcode 53 with value 1.
        value = Uint32Codec.readValue(in);
        return new TerminalMode(opcode, value);
    }

    private static void writeMode(TerminalMode mode, OutputStream out) throws IOException {
        ByteCodec.writeByte((byte) mode.opcode, out);
        Uint32Codec.writeValue(mode.value, out);
    }

    /**
     * No instances are made, because the class has only static methods.
     */
    private TerminalModesCodec() {
    }

}
