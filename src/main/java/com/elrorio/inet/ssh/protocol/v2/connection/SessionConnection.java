/*
 * Wraps a transport connection as the SSH connection layer and opens channels over it, either a
 * session channel or a direct TCP/IP channel. It refuses to open another channel while the
 * previous one is still open. Creation time, addresses, attributes and toString are delegated to
 * the transport, while closed state is kept in an atomic flag. Opening a channel writes an open
 * request carrying the local window and packet limits, then reads until readMessage returns a
 * message this class does not dispatch itself. That message must be an open confirmation, and its
 * peer channel id and limits build the new channel. Unknown global requests read during the wait
 * are dispatched back to this object, which answers with a failure when a reply is wanted.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenDirectTcpIp;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenSession;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgGlobalRequestUnknown;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgGlobalRequestUnknown$Handler;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgRequestFailure;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Preconditions;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.i.connection.Connection$ConnectionException;
import com.elrorio.util.i.connection.WritableMessageConnection;
import com.elrorio.util.i.connection.Connection;

import java.security.PublicKey;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionConnection implements Connection, SshMsgGlobalRequestUnknown$Handler {

    private final TransportConnection transport;

    /**
     * Local receive window advertised in every channel open request and handed to each new
     * channel.
     */
    private final int windowSize;
    /**
     * Local maximum packet size, advertised and passed on the same way as windowSize.
     */
    private final int maxPacketSize;
    /**
     * Starts false; close sets it through getAndSet, so testing it and setting it are one atomic
     * step.
     */
    private final AtomicBoolean closedFlag;
    private final Logger logger;

    /**
     * Last channel id handed out; nextChannelId increments it before use, so the first id is 1.
     */
    private int channelCounter;
    /**
     * Most recently opened channel, checked by ensureChannelClosed before another open.
     */
    private ChannelConnection channel;

    /**
     * Indexes 6 and 0 are argument-check messages, 1 is the logger name, 4 and 3 are exception
     * messages, 5 is a log message and 2 is a format taking two addresses and a message.
     */
    private static final String[] STRINGS;

    static {
        // Every slot is pre-filled so none stays null if unpacking writes fewer than seven
        // entries.
        String[] strings = new String[7];
        java.util.Arrays.fill(strings, "");
        // The returned next free index is where the second call starts writing.
        int count = unpack("", 26, 21, strings, 0);
        unpack("", 22, 2, strings, count);
        STRINGS = strings;
    }

    // Unpacks length-prefixed, XOR-masked entries into out, returning the next free index.
    private static int unpack(String packed, int firstLength, int key, String[] out, int index) {
        int length = packed.length();
        int chunkLength = firstLength;
        int position = 0;
        while (!packed.isEmpty()) {
            out[index++] = decode(packed.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position >= length) {
                return index;
            }
            // The char after each chunk holds the next chunk's length as its numeric code.
            chunkLength = packed.charAt(position);
            position++;
        }
        return index;
    }

    /**
     * Each char is XORed with the key combined with a mask chosen by its position modulo 7, so
     * applying the same step twice restores the input; e.g. at i=8 the mask is 57, and with key 21
     * the char is XORed with 21^57=44.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 22;
                    break;
                case 1:
                    mask = 57;
                    break;
                case 2:
                    mask = 42;
                    break;
                case 3:
                    mask = 12;
                    break;
                case 4:
                    mask = 16;
                    break;
                case 5:
                    mask = 97;
                    break;
                default:
                    mask = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Rejects a null transport; each size is checked against 0 with its own message before it is
     * stored.
     */
    public SessionConnection(TransportConnection transport, int windowSize, int maxPacketSize) {
        Preconditions.checkNotNull(transport);
        this.transport = transport;
        Preconditions.checkArgument(windowSize, 0L, STRINGS[6]);
        this.windowSize = windowSize;
        Preconditions.checkArgument(maxPacketSize, 0L, STRINGS[0]);
        this.maxPacketSize = maxPacketSize;
        this.closedFlag = new AtomicBoolean(false);
        this.logger = Logger.getLogger(STRINGS[1]);
    }

    @Override
    public long creationTime() {
        return transport.creationTime();
    }

    @Override
    public TransportAddress localAddress() {
        return transport.localAddress();
    }

    @Override
    public TransportAddress remoteAddress() {
        return transport.remoteAddress();
    }

    @Override
    public Map<Object, Object> attributes() {
        return transport.attributes();
    }

    @Override
    public boolean closed() {
        return closedFlag.get();
    }

    @Override
    public void close() {
        Message[] pending = Channel.getPendingMessages();
        if (pending != null || !closedFlag.getAndSet(true)) {
            transport.close();
        }
    }

    public TransportConnection base() {
        return transport;
    }

    /**
     * Takes the host key from the transport's session state.
     */
    public PublicKey hostKey() {
        return transport.session().hostKey;
    }

    @Override
    public void handle(SshMsgGlobalRequestUnknown msg, WritableMessageConnection<Message> sender) {
        if (msg.wantReply) {
            sendMessage(new SshMsgRequestFailure());
        }
    }

    /**
     * The handshake is: check that the previous channel is closed, take a new local id, send the
     * open request, wait for a reply, and insist that the reply is a confirmation.
     */
    public SessionChannelConnection openSessionChannel(boolean autoClose) throws Connection$ConnectionException {
        ensureChannelClosed();
        int id = nextChannelId();
        transport.write(new SshMsgChannelOpenSession(id, windowSize, maxPacketSize));
        Message confirmation = awaitMessage();
        checkOpenConfirmation(confirmation);
        SshMsgChannelOpenConfirmation msg = (SshMsgChannelOpenConfirmation) confirmation;
        // The local id is paired with the peer's senderChannel. The local window and packet size
        // govern inbound data, and the peer's initial window and max packet size govern outbound
        // data.
        channel = new SessionChannelConnection(
            transport,
            id,
            msg.senderChannel,
            windowSize,
            maxPacketSize,
            msg.initialWindowSize,
            msg.maxPacketSize,
            autoClose
        );
        // The cast holds because channel was just assigned a SessionChannelConnection.
        return (SessionChannelConnection) channel;
    }

    /**
     * Same handshake as openSessionChannel, but the request also carries the target host and port
     * and the originator address, and a plain ChannelConnection comes back.
     */
    public ChannelConnection openDirectTcpIpChannel(
        String hostToConnect,
        int portToConnect,
        String originatorIp,
        int originatorPort,
        boolean autoClose
    ) throws Connection$ConnectionException {
        ensureChannelClosed();
        int id = nextChannelId();
        transport.write(new SshMsgChannelOpenDirectTcpIp(id, windowSize, maxPacketSize, hostToConnect, portToConnect, originatorIp, originatorPort));
        Message confirmation = awaitMessage();
        checkOpenConfirmation(confirmation);
        SshMsgChannelOpenConfirmation msg = (SshMsgChannelOpenConfirmation) confirmation;
        channel = new ChannelConnection(
            transport,
            id,
            msg.senderChannel,
            windowSize,
            maxPacketSize,
            msg.initialWindowSize,
            msg.maxPacketSize,
            autoClose
        );
        return channel;
    }

    @Override
    public String toString() {
        return transport.toString();
    }

    /**
     * Write failures are logged at warning level and never propagated to the caller.
     */
    private void sendMessage(Message msg) {
        try {
            transport.write(msg);
        } catch (Exception e) {
            logWarning(e);
        }

    }

    /**
     * Repeats readMessage, skipping the nulls that mark messages already dispatched locally.
     */
    private Message awaitMessage() throws Connection$ConnectionException {
        Message[] pending = Channel.getPendingMessages();
        Message msg;
        do {
            msg = readMessage();
        } while (msg == null || pending != null);
        return msg;
    }

    /**
     * Reads one message. If this class implements that message's handler type, the message is
     * dispatched here and null is returned.
     */
    private Message readMessage() throws Connection$ConnectionException {
        Message[] pending = Channel.getPendingMessages();
        Message msg = transport.read();
        if (pending != null || handlesMessage(msg)) {
            dispatchMessage(msg);
            msg = null;
        }
        return msg;
    }

    private boolean handlesMessage(Message msg) {
        // True when this class or a subclass implements the message's handler interface, such as
        // the unknown global request handler.
        return msg.handlerClass().isAssignableFrom(getClass());
    }

    /**
     * Any exception from the handler is logged with both addresses and the message, then swallowed
     * so reading can continue.
     */
    private void dispatchMessage(Message msg) {
        try {
            msg.accept(this, transport);
        } catch (Exception e) {
            logMessageFailure(msg);
        }
    }

    private void ensureChannelClosed() throws Connection$ConnectionException {
        Message[] pending = Channel.getPendingMessages();
        if (channel != null || pending != null) {
            if (!channel.closed()) {
                throw new Connection$ConnectionException(STRINGS[4]);
            }
        }
    }

    private int nextChannelId() {
        Message[] pending = Channel.getPendingMessages();
        int id = channelCounter;
        if (pending == null) {
            // Resetting at Integer.MAX_VALUE keeps ids positive: the counter goes to 0 and the
            // next id is 1 rather than overflowing to a negative value.
            if (id == Integer.MAX_VALUE) {
                channelCounter = 0;
            }
            channelCounter = id = channelCounter + 1;
        }
        return id;
    }

    private void checkOpenConfirmation(Message msg) throws Connection$ConnectionException {
        // Any reply other than an open confirmation ends the open attempt with a
        // ConnectionException.
        if (!(msg instanceof SshMsgChannelOpenConfirmation)) {
            throw new Connection$ConnectionException(STRINGS[3]);
        }
    }

    private void logWarning(Throwable throwable) {
        Message[] pending = Channel.getPendingMessages();
        if (pending != null || logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, STRINGS[5], throwable);
        }
    }

    private void logMessageFailure(Message msg) {
        Message[] pending = Channel.getPendingMessages();
        if (pending != null || logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(STRINGS[2], localAddress(), remoteAddress(), msg));
        }
    }
}
