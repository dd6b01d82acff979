/*
 * Builds an authenticated SSH-2 client session in a fixed order: identification strings, key
 * exchange, service request, user authentication, and finally a SessionConnection with the
 * configured window and packet sizes. The constructor only stores its collaborators, rejecting
 * null for every reference argument but leaving the two ints unchecked. connect does all the I/O
 * and opens a new byte connection on each call. If anything in that sequence throws, the message
 * connection is closed and the same exception is rethrown.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.authentication.ClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.IdentificationStringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.CompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.EncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.MacFactory;
import com.elrorio.inet.ssh.protocol.v2.messages.PublicKeyAlgorithm;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ClientKeyExchangeFactory;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.CodecMessageConnection;
import com.elrorio.util.i.connection.Connector;
import com.elrorio.util.i.connection.ReadableByteConnection;

import java.util.logging.Logger;

/**
 * Opens an SSH-2 client session. The layers it builds are the ones {@code SessionConnection.base().base()}
 * unwraps: the {@link SessionConnection} runs over a {@link TransportConnection}, which runs over a
 * {@link CodecMessageConnection} on the raw byte connection the connector makes. That message connection
 * first exchanges the identification strings, then carries the session's packets.
 */
public class SessionConnector {

    // the names of the authentication service and of the connection service stand in a lost table: they read ""
    private static final String[] serviceNames = {"", ""};

    private final Connector<ReadableByteConnection> connector;
    private final IdentificationString identificationString;
    private final PublicKeyAlgorithm[] publicKeyAlgorithms;
    private final ClientKeyExchangeFactory keyExchangeFactory;
    private final EncryptionFactory encryptionFactory;
    private final MacFactory macFactory;
    private final CompressionFactory compressionFactory;
    private final HostKeyVerificationService hostKeyVerificationService;
    private final ClientAuthentication authentication;
    /**
     * Not validated here; passed unchanged to SessionConnection along with maxPacketSize.
     */
    private final int windowSize;
    private final int maxPacketSize;
    private final Logger logger;

    public SessionConnector(Connector<ReadableByteConnection> connector, IdentificationString identificationString,
            PublicKeyAlgorithm[] publicKeyAlgorithms, ClientKeyExchangeFactory keyExchangeFactory,
            EncryptionFactory encryptionFactory, MacFactory macFactory, CompressionFactory compressionFactory,
            HostKeyVerificationService hostKeyVerificationService, ClientAuthentication authentication,
            int windowSize, int maxPacketSize, Logger logger) {
        Preconditions.checkNotNull(connector);
        this.connector = connector;
        Preconditions.checkNotNull(identificationString);
        this.identificationString = identificationString;
        Preconditions.checkNotNull(publicKeyAlgorithms);
        this.publicKeyAlgorithms = publicKeyAlgorithms;
        Preconditions.checkNotNull(keyExchangeFactory);
        this.keyExchangeFactory = keyExchangeFactory;
        Preconditions.checkNotNull(encryptionFactory);
        this.encryptionFactory = encryptionFactory;
        Preconditions.checkNotNull(macFactory);
        this.macFactory = macFactory;
        Preconditions.checkNotNull(compressionFactory);
        this.compressionFactory = compressionFactory;
        Preconditions.checkNotNull(hostKeyVerificationService);
        this.hostKeyVerificationService = hostKeyVerificationService;
        Preconditions.checkNotNull(authentication);
        this.authentication = authentication;
        this.windowSize = windowSize;
        this.maxPacketSize = maxPacketSize;
        Preconditions.checkNotNull(logger);
        this.logger = logger;
    }

    public SessionConnection connect() throws Exception {
        // Starts with the identification-string codec, because those strings are exchanged before
        // any packet framing exists.
        CodecMessageConnection<Message> connection =
                new CodecMessageConnection<Message>(connector.connect(), new IdentificationStringCodec());
        try {
            // The client sends its own identification before reading the server's; the cast
            // assumes the codec returned an IdentificationString.
            connection.write(identificationString);
            IdentificationString serverIdentificationString = (IdentificationString) connection.read();

            // The session holds both identification strings and the message codec prepared by
            // SessionConnectionMessages.init.
            ClientSession session = new ClientSession(SessionConnectionMessages.init(new MessageCodec()),
                    identificationString, serverIdentificationString);
            // Must come after the server's identification is read and before key exchange, or the
            // packets would be parsed as identification lines.
            connection.setCodec(session.packetCodec);
            TransportConnection transport = new TransportConnection(connection, session, publicKeyAlgorithms,
                    keyExchangeFactory, encryptionFactory, macFactory, compressionFactory, hostKeyVerificationService,
                    logger);
            // Keys are exchanged before the service request, so that request and everything after
            // it go through the transport.
            transport.exchangeKeys();

            // Requests the service named by the first entry of serviceNames.
            transport.write(new SshMsgServiceRequest(serviceNames[0]));
            // The reply is cast to SshMsgServiceAccept; any other message type throws
            // ClassCastException, which the catch below handles like any failure.
            SshMsgServiceAccept accepted = (SshMsgServiceAccept) transport.read();
            // Authenticates for the second entry of serviceNames; a refusal or partial success is
            // thrown under ClientAuthentication's contract and reaches the catch.
            authentication.applyTo(transport, serviceNames[1]);

            // Reached only when every step above returned normally.
            return new SessionConnection(transport, windowSize, maxPacketSize);
        } catch (Exception e) {
            // Closes the message connection on any failure, then rethrows the same exception
            // unchanged.
            connection.close();
            throw e;
        }
    }
}
