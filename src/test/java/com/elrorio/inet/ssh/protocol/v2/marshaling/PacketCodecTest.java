/*
 * Writes messages through one PacketCodec and reads them back with a second codec built from the
 * same message registry, so only the bytes on the stream link the two sides. sessionCodec supplies
 * that registry for both sides. The write helper joins several packets into one array, so the
 * reader has to find each packet's end by itself. The tests check that messages from four families
 * come back the same, that a code unknown to the reader's registry comes back as an UnknownMessage
 * holding its raw payload, that a MAC mismatch is refused, and that impossible length fields are
 * refused; Crc32Mac is a small MAC for these checks.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.authentication.PasswordPublicKeyAuthenticationMessages;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnectionMessages;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Mac;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Mac$InvalidMacException;
import com.elrorio.inet.ssh.protocol.v2.messages.DisconnectReason;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexGroup;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoResponse;
import com.elrorio.inet.ssh.protocol.v2.messages.UnknownMessage;
import com.elrorio.inet.ssh.protocol.v2.messages.UserAuthInfoRequestPrompt;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.DiffieHellmanGroup;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.DiffieHellmanKeyGroupExchangeMessages;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Messages written through the session's {@link PacketCodec} and {@link MessageCodec}, as the transport does,
 * read back by a second codec pair.
 */
class PacketCodecTest {

    /** The message codec of a session with key group exchange and keyboard-interactive messages. */
    private static MessageCodec sessionCodec() {
        // Connection messages come first; the group exchange messages are added through update on
        // this same codec, and keyboard-interactive last, so writer and reader register the same
        // codes.
        MessageCodec codec = SessionConnectionMessages.init(new MessageCodec());
        DiffieHellmanKeyGroupExchangeMessages.defaultMessages().update(codec);
        return PasswordPublicKeyAuthenticationMessages.initKeyboardInteractiveEntry(codec);
    }

    /**
     * Each message becomes its own packet, written in argument order onto one stream; the result
     * holds the packets back to back.
     */
    private static byte[] write(PacketCodec codec, Message... messages) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Message message : messages) {
            codec.write(message, out);
        }
        return out.toByteArray();
    }

    @Test
    void messagesOfEachFamilyComeBackTheSame() throws IOException {
        byte[] data = "-stderr-".getBytes();
        DiffieHellmanGroup group = DiffieHellmanGroup.GROUP_14;
        // One message each from disconnect, key group exchange, keyboard-interactive
        // authentication and channel data, so every registered family is written and read once.
        byte[] packets = write(new PacketCodec(sessionCodec()),
                new SshMsgDisconnect(DisconnectReason.BY_APPLICATION, "bye", "en"),
                new SshMsgKexDhGexGroup(group.p, group.g),
                new SshMsgUserAuthInfoRequest("name", "instruction", "",
                        Arrays.asList(new UserAuthInfoRequestPrompt("Password:", false), new UserAuthInfoRequestPrompt("Code:", true))),
                new SshMsgChannelExtendedData(7, 1, data, 1, 6));

        // A separate codec pair, so nothing the writer holds can help the reader.
        PacketCodec reader = new PacketCodec(sessionCodec());
        ByteArrayInputStream in = new ByteArrayInputStream(packets);
        SshMsgDisconnect disconnect = (SshMsgDisconnect) reader.read(in);
        // BY_APPLICATION travels as its SSH reason code, 11.
        assertEquals(11, disconnect.reasonCode);
        assertEquals("bye", disconnect.description);
        assertEquals("en", disconnect.languageTag);
        SshMsgKexDhGexGroup gexGroup = (SshMsgKexDhGexGroup) reader.read(in);
        assertEquals(group.p, gexGroup.p);
        assertEquals(group.g, gexGroup.g);
        SshMsgUserAuthInfoRequest infoRequest = (SshMsgUserAuthInfoRequest) reader.read(in);
        assertEquals("instruction", infoRequest.instruction);
        assertEquals(2, infoRequest.prompts.size());
        assertEquals("Code:", infoRequest.prompts.get(1).prompt);
        // Prompts were built with echo false, then true; checking both shows that order and each
        // flag survive.
        assertTrue(infoRequest.prompts.get(1).echo);
        assertFalse(infoRequest.prompts.get(0).echo);
        SshMsgChannelExtendedData extendedData = (SshMsgChannelExtendedData) reader.read(in);
        assertEquals(7, extendedData.recipientChannel);
        assertEquals(1, extendedData.dataTypeCode);
        // Only the slice at offset 1, length 6 of "-stderr-" was sent, which is "stderr".
        assertArrayEquals("stderr".getBytes(), extendedData.data);
        assertEquals(3, extendedData.number);
        // The four reads used up every written byte, so no packet left padding or trailing bytes
        // unread.
        assertEquals(0, in.available());
    }

    @Test
    void codeWithoutCodecIsReadAsUnknownMessage() throws IOException {
        // The writer's registry includes keyboard-interactive messages, so the info response is
        // encoded normally.
        byte[] packet = write(new PacketCodec(sessionCodec()), new SshMsgUserAuthInfoResponse(List.of("x")));

        // This reader only registers connection messages, so the response's code has no codec on
        // this side.
        Message message = new PacketCodec(SessionConnectionMessages.init(new MessageCodec())).read(new ByteArrayInputStream(packet));

        UnknownMessage unknown = (UnknownMessage) message;
        assertEquals(61, unknown.messageCode);
        // The payload after the code: a uint32 count of 1, then the string "x" as a uint32 length
        // 1 and its byte.
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 0, 0, 1, 'x'}, unknown.data);
    }

    @Test
    void packetWithWrongMacIsRefused() throws IOException {
        PacketCodec writer = new PacketCodec(sessionCodec());
        writer.writingMac(new Crc32Mac());
        byte[] packet = write(writer, new SshMsgDisconnect(DisconnectReason.PROTOCOL_ERROR, "", ""));
        PacketCodec reader = new PacketCodec(sessionCodec());
        reader.readingMac(new Crc32Mac());
        // The untouched packet reads back, PROTOCOL_ERROR being reason code 2.
        assertEquals(2, ((SshMsgDisconnect) reader.read(new ByteArrayInputStream(packet))).reasonCode);

        // Changing one byte inside the packet leaves the 4 appended CRC bytes stale.
        packet[12]++;
        // A fresh reader, so the altered packet is read as its first packet, just as the untouched
        // copy was.
        PacketCodec secondReader = new PacketCodec(sessionCodec());
        secondReader.readingMac(new Crc32Mac());
        // The refusal surfaces as PacketCodec's exception type, not as the Mac's own.
        assertThrows(PacketCodec$InvalidMacException.class, () -> secondReader.read(new ByteArrayInputStream(packet)));
    }

    @Test
    void packetWithBadLengthIsRefused() {
        // Both arrays are 16 bytes, so each refusal comes from the length field: 0x7f000000 claims
        // 2,130,706,432 bytes while only 11 follow.
        byte[] packet = {0x7f, 0, 0, 0, 4, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        assertThrows(IOException.class, () -> new PacketCodec(sessionCodec()).read(new ByteArrayInputStream(packet)));
        // A packet length of 1 leaves room for the padding length byte alone.
        byte[] shorterThanABlock = {0, 0, 0, 1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        assertThrows(IOException.class, () -> new PacketCodec(sessionCodec()).read(new ByteArrayInputStream(shorterThanABlock)));
    }

    /** A MAC of the sequence number and packet: their CRC-32. */
    private static class Crc32Mac implements Mac {

        @Override
        public int digestLength() {
            // Matches the four bytes that crc returns.
            return 4;
        }

        @Override
        public void apply(byte[] sequence, byte[] packet, int offset, int length, OutputStream out) {
            // apply declares no IOException, so a write failure is rethrown unchecked.
            try {
                out.write(crc(sequence, packet, offset, length));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void assertMacValid(byte[] sequence, byte[] packet, int offset, int length, byte[] mac) throws Mac$InvalidMacException {
            // Recomputes the CRC over the same sequence bytes and packet slice and compares all
            // four bytes.
            if (!Arrays.equals(crc(sequence, packet, offset, length), mac)) {
                throw new Mac$InvalidMacException();
            }
        }

        /**
         * CRC-32 of the sequence bytes followed by the packet slice, as four big-endian bytes; a
         * value of 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
         */
        private static byte[] crc(byte[] sequence, byte[] packet, int offset, int length) {
            CRC32 crc = new CRC32();
            crc.update(sequence);
            crc.update(packet, offset, length);
            long value = crc.getValue();
            return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
        }
    }
}
