package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Compression;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Encryption;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Mac;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Mac$InvalidMacException;
import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.ByteQueue;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class PacketCodec implements Codec<Message> {

    private static final int PACKET_HEADER_LENGTH = 5;
    private static final int PACKET_LENGTH_SIZE = 4;
    private static final int MIN_BLOCK_LENGTH = 8;
    private static final int MIN_PADDING = 4;
    private static final int MAX_PADDING = 255;

    private static final int BUFFER_SIZE = 35000;

    private final Codec<Message> messageCodec;
    private final PacketCodec$SequenceNumber readSequence;
    private final PacketCodec$SequenceNumber writeSequence;

    private final PacketCodec$ReadingBuffer readingBuffer;
    private final ByteQueue messageBuffer;
    private final ByteQueue packetBuffer;

    private final Random random;

    private Encryption readEncryption;
    private Encryption writeEncryption;

    private Mac readMac;
    private Mac writeMac;

    private Compression readCompression;
    private Compression writeCompression;

    private int readBlockLength;
    private int writeBlockLength;

    private byte[] readMacBuffer;

    private volatile long bytesRead;
    private volatile long bytesWritten;

    private volatile long messagesRead;
    private volatile long messagesWritten;

    public PacketCodec(Codec<Message> messageCodec) {
        Preconditions.checkNotNull(messageCodec);
        this.messageCodec = messageCodec;
        readSequence = new PacketCodec$SequenceNumber();
        writeSequence = new PacketCodec$SequenceNumber();

        readingBuffer = new PacketCodec$ReadingBuffer(BUFFER_SIZE);
        messageBuffer = new ByteQueue(BUFFER_SIZE);
        packetBuffer = new ByteQueue(BUFFER_SIZE);

        random = new Random();

        readEncryption = Encryption.NULL;
        writeEncryption = Encryption.NULL;

        readMac = Mac.NULL;
        writeMac = Mac.NULL;

        readCompression = Compression.NULL;
        writeCompression = Compression.NULL;

        readBlockLength = MIN_BLOCK_LENGTH;
        writeBlockLength = MIN_BLOCK_LENGTH;

        readMacBuffer = new byte[readMac.digestLength()];
    }

    @Override
    public Message read(InputStream stream) throws IOException {
        advanceReadSequence();
        fillReadBuffer(stream);

        int packetLength = readPacketLength();
        readPayload(packetLength, stream);

        verifyMac();

        return decodeMessage();
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        advanceWriteSequence();
        encodeMessage(message);
        appendMac();
        writePacket(stream);
    }

    public void readingEncryption(Encryption encryption) {
        Preconditions.checkNotNull(encryption);
        readEncryption = encryption;
        readBlockLength = Math.max(readEncryption.blockLength(), MIN_BLOCK_LENGTH);
    }

    public void writingEncryption(Encryption encryption) {
        Preconditions.checkNotNull(encryption);
        writeEncryption = encryption;
        writeBlockLength = Math.max(writeEncryption.blockLength(), MIN_BLOCK_LENGTH);
    }

    public void readingMac(Mac mac) {
        Preconditions.checkNotNull(mac);
        readMac = mac;
        readMacBuffer = new byte[readMac.digestLength()];
    }

    public void writingMac(Mac mac) {
        Preconditions.checkNotNull(mac);
        writeMac = mac;
    }

    public void readingCompression(Compression compression) {
        Preconditions.checkNotNull(compression);
        readCompression = compression;
    }

    public void writingCompression(Compression compression) {
        Preconditions.checkNotNull(compression);
        writeCompression = compression;
    }

    public long readBytes() {
        return bytesRead;
    }

    public long writtenBytes() {
        return bytesWritten;
    }

    public long readMessages() {
        return messagesRead;
    }

    public long writtenMessages() {
        return messagesWritten;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(LABELS[3])
                .append(messageCodec).append(LABELS[14])
                .append(readSequence).append(LABELS[1])
                .append(writeSequence).append(LABELS[6])
                .append(readEncryption).append(LABELS[10])
                .append(writeEncryption).append(LABELS[7])
                .append(readMac).append(LABELS[11])
                .append(writeMac).append(LABELS[5])
                .append(readCompression).append(LABELS[13])
                .append(writeCompression).append(LABELS[8])
                .append(readBlockLength).append(LABELS[9])
                .append(writeBlockLength).append(LABELS[2])
                .append(bytesRead).append(LABELS[0])
                .append(bytesWritten).append(LABELS[15])
                .append(messagesRead).append(LABELS[4])
                .append(messagesWritten)
                .append('}').toString();
    }

    private void advanceReadSequence() {
        readSequence.next();
    }

    private void fillReadBuffer(InputStream stream) throws IOException {
        readingBuffer.reset();
        readingBuffer.fill(stream, readBlockLength);
        readEncryption.apply(readingBuffer.buffer(), 0, readBlockLength, readingBuffer.buffer(), 0);
    }

    private int readPacketLength() throws IOException {
        int packetLength = BigEndianCodec.INSTANCE.readInt(readingBuffer.buffer(), 0);
        if (packetLength + PACKET_LENGTH_SIZE < readBlockLength) throw new IOException(String.format(LABELS[12], packetLength));
        if (packetLength > 0xFFFFF) throw new IOException(String.format(LABELS[12], packetLength));
        return packetLength + PACKET_LENGTH_SIZE - readBlockLength;
    }

    private void readPayload(int packetLength, InputStream stream) throws IOException {
        readingBuffer.fill(stream, packetLength + readMac.digestLength());
        readEncryption.apply(readingBuffer.buffer(), readBlockLength, packetLength, readingBuffer.buffer(), readBlockLength);
        ArrayUtils.copy(readingBuffer.buffer(), readBlockLength + packetLength, readMacBuffer);

        bytesRead += readingBuffer.position();
        messagesRead += 1L;
    }

    private void verifyMac() throws IOException {
        try {
            readMac.assertMacValid(
                    readSequence.valueBytes()
                    , readingBuffer.buffer()
                    , 0
                    , readingBuffer.position() - readMac.digestLength()
                    , readMacBuffer
            );
        } catch (Mac$InvalidMacException expected) {
            throw new PacketCodec$InvalidMacException();
        }
    }

    private Message decodeMessage() throws IOException {
        int paddingLength = readingBuffer.at(4);
        int payloadLength = readingBuffer.position() - readMac.digestLength() - PACKET_HEADER_LENGTH - paddingLength;
        int messageLength = readCompression.apply(readingBuffer.buffer(), PACKET_HEADER_LENGTH, payloadLength, readingBuffer.asOutputStream(0));
        InputStream messageStream = readingBuffer.asInputStream(0, messageLength);
        Message message = messageCodec.read(messageStream);
        message.number = readSequence.value();
        return message;
    }

    private void advanceWriteSequence() {
        writeSequence.next();
    }

    private void encodeMessage(Message message) throws IOException {
        message.number = writeSequence.value();
        serializeMessage(message);

        byte paddingLength = generatePadding();
        int payloadLength = packetBuffer.size() - PACKET_HEADER_LENGTH + 1;
        BigEndianCodec.INSTANCE.writeInt(payloadLength, packetBuffer.getBuffer(), 0);
        packetBuffer.getBuffer()[4] = paddingLength;
    }

    private void appendMac() throws IOException {
        writeMac.apply(writeSequence.valueBytes(), packetBuffer.getBuffer(), 0, packetBuffer.size(), packetBuffer);
    }

    private void writePacket(OutputStream stream) throws IOException {
        writeEncryption.apply(packetBuffer.getBuffer(), 0, packetBuffer.size() - writeMac.digestLength(), packetBuffer.getBuffer(), 0);
        packetBuffer.writeTo(stream);

        bytesWritten += packetBuffer.size();
        messagesWritten += 1L;
    }

    private void serializeMessage(Message message) throws IOException {
        messageBuffer.reset();
        messageCodec.write(message, messageBuffer);

        packetBuffer.setSize(PACKET_HEADER_LENGTH);
        writeCompression.apply(messageBuffer.getBuffer(), 0, messageBuffer.size(), packetBuffer);
    }

    private byte generatePadding() throws IOException {
        int messageLength = packetBuffer.size() + MIN_PADDING;
        int missingPadding = messageLength % writeBlockLength;
        int paddingLength = missingPadding > 0 ? MIN_PADDING + (writeBlockLength - missingPadding) : MIN_PADDING;
        byte[] padding = new byte[paddingLength];
        random.nextBytes(padding);
        packetBuffer.write(padding);
        return (byte) paddingLength;
    }

    private static final String[] LABELS;
    // Decodes the encoded string table.
    static {
        String[] labels = new String[16];
        java.util.Arrays.fill(labels, "");
        int idx = 0;

        String encoded = "";
        int length = encoded.length();
        char secondaryKey = '\u000f';
        int offset = -1;
        outer:
        while (true) {
            int key = 84;
            offset++;

            String fragment = length == 0 ? "" : encoded.substring(offset, offset + secondaryKey);
            int phase = length == 0 ? 0 : -1;
            while (true) {
                char[] chars = fragment.toCharArray();
                for (int i = 0, max = chars.length; i < max; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 35;
                            break;
                        case 1:
                            mask = 43;
                            break;
                        case 2:
                            mask = 86;
                            break;
                        case 3:
                            mask = 9;
                            break;
                        case 4:
                            mask = 31;
                            break;
                        case 5:
                            mask = 41;
                            break;
                        default:
                            mask = 95;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }
                String decoded = new String(chars).intern();
                switch (phase) {
                    case 0:
                        labels[idx++] = decoded;
                        if ((offset += secondaryKey) < length) {
                            secondaryKey = encoded.charAt(offset);
                            break;
                        }
                        LABELS = labels;
                        break outer;
                    default:
                        labels[idx++] = decoded;
                        if ((offset += secondaryKey) < length) {
                            secondaryKey = encoded.charAt(offset);
                            continue outer;
                        }
                        encoded = "";
                        length = encoded.length();
                        secondaryKey = '\u0018';
                        offset = -1;
                        break;
                }
                key = 31;
                offset++;
                fragment = encoded.substring(offset, offset + secondaryKey);
                phase = 0;
            }
        }
    }
}
