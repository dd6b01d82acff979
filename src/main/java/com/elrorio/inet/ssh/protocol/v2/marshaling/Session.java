package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Algorithms;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Compression;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Encryption;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Mac;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.util.Preconditions;

/**
 * Gathers the state of one SSH connection: the message codec and a PacketCodec wrapped around it,
 * both identification strings, the KEXINIT messages from each side, the negotiated algorithms and
 * the session id. Both KEXINIT fields must be set before initAlgorithms runs. readingAlgorithms
 * and writingAlgorithms push the chosen algorithms into the packet codec, one direction each.
 */
public class Session {

    public final MessageCodec messageCodec;
    public final PacketCodec packetCodec;
    public final IdentificationString clientIdentificationString;
    public final IdentificationString serverIdentificationString;
    public SshMsgKexInit clientKexInitMessage;
    public SshMsgKexInit serverKexInitMessage;
    public Algorithms algorithms;
    public byte[] sessionId;

    public Session(
            MessageCodec messageCodec,
            IdentificationString clientIdentificationString,
            IdentificationString serverIdentificationString) {
        Preconditions.checkNotNull(messageCodec);
        this.messageCodec = messageCodec;
        packetCodec = new PacketCodec(this.messageCodec);

        Preconditions.checkNotNull(clientIdentificationString);
        this.clientIdentificationString = clientIdentificationString;
        Preconditions.checkNotNull(serverIdentificationString);
        this.serverIdentificationString = serverIdentificationString;
    }

    public void initSessionId(byte[] sessionId) {
        // Only the first non-null id sticks; once it is set, later calls leave it unchanged.
        if (this.sessionId != null) return;
        this.sessionId = sessionId;
    }

    public void initAlgorithms()  throws Exception  {
        // Both KEXINIT fields are passed as they stand, so they must be assigned first. Any
        // failure from the negotiation propagates as the declared Exception.
        algorithms = Algorithms.algorithmsFor(clientKexInitMessage, serverKexInitMessage);
    }

    public void readingAlgorithms(Encryption encryption, Mac mac, Compression compression) {
        // Each setter rejects null. readingMac also resizes the MAC buffer, and readingEncryption
        // sets the read block length to at least 8.
        packetCodec.readingEncryption(encryption);
        packetCodec.readingMac(mac);
        packetCodec.readingCompression(compression);
    }

    public void writingAlgorithms(Encryption encryption, Mac mac, Compression compression) {
        packetCodec.writingEncryption(encryption);
        packetCodec.writingMac(mac);
        packetCodec.writingCompression(compression);
    }
}
