/*
 * Represents one multiplexed channel of an SSH connection. It handles incoming window-adjust,
 * data, EOF and close messages, and sends outgoing data, EOF, close and request replies over the
 * shared connection, addressed with remoteId. Outgoing bytes pass from write or writeStderr
 * through the current Channel$Writer, which sizes each packet with nextDataPacketSize and sends it
 * with sendData, charging the remote window. Window grants from the peer reach the writer through
 * adjustWindow. Incoming data goes to bound listeners and is charged against the local window,
 * which adjustLocalWindow refills once it drops to a third of its starting size; the writer starts
 * non-blocking until blockingWrite swaps it.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.DataType;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelClose$Handler;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelData$Handler;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelEof$Handler;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelExtendedData$Handler;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust$Handler;
import com.elrorio.util.Preconditions;
import com.elrorio.util.Time;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.i.connection.Connection$ConnectionClosedException;
import com.elrorio.util.i.connection.Connection$ConnectionException;
import com.elrorio.util.i.connection.WritableMessageConnection;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Channel implements SshMsgChannelWindowAdjust$Handler, SshMsgChannelData$Handler,
        SshMsgChannelExtendedData$Handler, SshMsgChannelEof$Handler, SshMsgChannelClose$Handler {
    protected static final Time WRITE_ALLOWED_TIMEOUT;
    protected final WritableMessageConnection<Message> connection;
    protected final int localId;
    protected final int remoteId;
    protected final Window localWindow;
    protected final long localWindowMinSize;
    protected final int localMaxPacketSize;
    protected final Window remoteWindow;
    protected final int remoteMaxPacketSize;
    protected final Set<Channel$Listener> listeners;
    protected final Logger logger;
    protected Channel$Writer writer;
    protected volatile boolean closed;
    /**
     * Static, so every Channel and both writer types read the same value through
     * getPendingMessages.
     */
    private static Message[] pendingMessages;
    private static final String[] strings;

    // decodes the string table in two passes, then initializes the constants
    static {
        setPendingMessages(null);
        String[] decoded = new String[13];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '!';
        int position = -1;
        int key = 3;
        boolean secondPass = false;
        while (dataLength > 0) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 17;
                        break;
                    case 1:
                        mask = 35;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    case 4:
                        mask = 58;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // The character after each chunk gives the next chunk's length. When the first input
            // runs out, the loop restarts on a second input with its own key and first length, and
            // it ends after that pass.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPass) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u001a';
            position = -1;
            key = 15;
            secondPass = true;
        }
        strings = decoded;
        // One millisecond caps each wait in Channel$BlockingWriter.awaitWindow.
        WRITE_ALLOWED_TIMEOUT = Time.millis(1L);
    }

    public Channel(WritableMessageConnection<Message> connection, int localId, int remoteId, long localWindowSize,
            int localMaxPacketSize, long remoteWindowSize, int remoteMaxPacketSize) {
        Preconditions.checkNotNull(connection);
        this.connection = connection;
        this.localId = localId;
        this.remoteId = remoteId;
        this.localWindow = new Window(localWindowSize);
        // Refill threshold for adjustLocalWindow is a third of the starting window, e.g. 3000000
        // gives 1000000.
        this.localWindowMinSize = localWindowSize / 3L;
        String[] strings = Channel.strings;
        Preconditions.checkArgument(localMaxPacketSize, 0L, strings[5]);
        this.localMaxPacketSize = localMaxPacketSize;
        this.remoteWindow = new Window(remoteWindowSize);
        Preconditions.checkArgument(remoteMaxPacketSize, 0L, strings[0]);
        this.remoteMaxPacketSize = remoteMaxPacketSize;
        this.listeners = new LinkedHashSet<>();
        this.logger = Logger.getLogger(strings[9]);
        // Every channel starts non-blocking; blockingWrite swaps the writer once.
        this.writer = new Channel$NonBlockingWriter(this);
    }

    public int localId() {
        return this.localId;
    }

    public int remoteId() {
        return this.remoteId;
    }

    public TransportAddress localAddress() {
        return this.connection.localAddress();
    }

    public TransportAddress remoteAddress() {
        return this.connection.remoteAddress();
    }

    public long creationTime() {
        return this.connection.creationTime();
    }

    public Map<Object, Object> attributes() {
        return this.connection.attributes();
    }

    public WritableMessageConnection<Message> connection() {
        return this.connection;
    }

    /**
     * Window grants from the peer go to the current writer, which may send queued bytes or wake a
     * waiting write.
     */
    public void handle(SshMsgChannelWindowAdjust msg, WritableMessageConnection<Message> from) {
        this.writer.adjustWindow(msg.bytesToAdd);
    }

    /**
     * Listeners see the data before the local window is charged and possibly refilled.
     */
    public void handle(SshMsgChannelData msg, WritableMessageConnection<Message> connection) {
        raiseDataEvent(msg);
        this.localWindow.decrease(msg.length);
        adjustLocalWindow();
    }

    /**
     * Incoming extended data is neither passed to listeners nor charged to the local window.
     */
    public void handle(SshMsgChannelExtendedData msg, WritableMessageConnection<Message> connection) {}

    public void handle(SshMsgChannelEof msg, WritableMessageConnection<Message> from) {
        raiseEofEvent();
    }

    /**
     * The peer's close is answered by close(), which sends this side's close message and notifies
     * listeners once.
     */
    public void handle(SshMsgChannelClose msg, WritableMessageConnection<Message> from) {
        close();
    }

    public void sendRequestSuccess(boolean replyRequired) {
        if (replyRequired)
            send(new SshMsgChannelSuccess(this.remoteId));
    }

    public void sendRequestFailure(boolean replyRequired) {
        if (replyRequired)
            send(new SshMsgChannelFailure(this.remoteId));
    }

    /**
     * Listeners live in a LinkedHashSet, so events go out in bind order and binding the same
     * listener twice has no effect. Binding or unbinding from inside a callback would break the
     * ongoing iteration with ConcurrentModificationException.
     */
    public void bind(Channel$Listener listener) {
        Preconditions.checkNotNull(listener);
        this.listeners.add(listener);
    }

    public void unbind(Channel$Listener listener) {
        this.listeners.remove(listener);
    }

    /**
     * The closed flag makes a second call return early, so the close message and onClosed events
     * go out once. Closing the writer afterwards wakes a thread waiting in Channel$BlockingWriter
     * for window space.
     */
    public void close() {
        Message[] messages = getPendingMessages();
        if (messages == null) {
            if (this.closed)
                return;
            this.closed = true;
            send(new SshMsgChannelClose(this.remoteId));
            raiseClosedEvent();
        }
        this.writer.close();
    }

    public boolean closed() {
        return this.closed;
    }

    public void write(byte[] buffer, int offset, int length) throws Connection$ConnectionException {
        write(buffer, offset, length, false);
    }

    public void writeStderr(byte[] buffer, int offset, int length) throws Connection$ConnectionException {
        write(buffer, offset, length, true);
    }

    public void eof() {
        send(new SshMsgChannelEof(this.remoteId));
    }

    /**
     * Switches to Channel$BlockingWriter and returns early when the current writer is already
     * blocking. Bytes the old non-blocking writer still queued are pushed through the new writer,
     * so this call may wait for window space.
     */
    public void blockingWrite() {
        Message[] messages = getPendingMessages();
        if (messages == null) {
            if (!(this.writer instanceof Channel$NonBlockingWriter))
                return;
        }
        Channel$Writer previous = this.writer;
        this.writer = new Channel$BlockingWriter(this);
        if (previous instanceof Channel$NonBlockingWriter)
            ((Channel$NonBlockingWriter) previous).drainTo(this.writer);
    }

    /**
     * Lists the ids, both windows with their limits, the writer and the closed flag, with labels
     * taken from the string table.
     */
    public String toString() {
        String[] strings = Channel.strings;
        return strings[2] + this.localId + strings[6] + this.remoteId + strings[8] + this.localWindow + strings[10]
                + this.localWindowMinSize + strings[3] + this.localMaxPacketSize + strings[4] + this.remoteWindow
                + strings[1] + this.remoteMaxPacketSize + strings[12] + this.writer + strings[7] + this.closed + '}';
    }

    /**
     * Hands the remainder to the writer until every byte is taken or the channel is closed. For
     * example, 50000 bytes with a 32768-byte packet limit and enough window take two writer calls.
     * A closed channel at the end raises ConnectionClosedException even if all bytes went out.
     */
    protected void write(byte[] buffer, int offset, int length, boolean extendedData)
            throws Connection$ConnectionException {
        Message[] messages = getPendingMessages();
        boolean isClosed;
        while (true) {
            if (length > 0) {
                isClosed = this.closed;
                if (messages != null)
                    break;
                if (!isClosed) {
                    int written = this.writer.write(buffer, offset, length, extendedData);
                    offset += written;
                    length -= written;
                    if (messages == null)
                        continue;
                }
            }
            isClosed = this.closed;
            break;
        }
        if (isClosed)
            throw new Connection$ConnectionClosedException();
    }

    /**
     * Once the unused local window falls to localWindowMinSize or below, grants the peer the
     * amount Window.space() reports and adds the same to the local window. For example, a start of
     * 3000000 gives a minimum of 1000000, and after 2100000 bytes received the size of 900000
     * triggers a grant.
     */
    protected void adjustLocalWindow() {
        Message[] messages = getPendingMessages();
        long l = this.localWindow.size();
        if (messages == null) {
            if (l > this.localWindowMinSize)
                return;
            l = this.localWindow.space();
        }
        send(new SshMsgChannelWindowAdjust(this.remoteId, l));
        this.localWindow.increase(l);
    }

    /**
     * Send failures are logged rather than thrown, so close, eof and request replies report send
     * errors only to the log.
     */
    protected void send(Message message) {
        try {
            this.connection.write(message);
        } catch (Exception e) {
            logErrorSendingMessage(e);
        }
    }

    /**
     * Extended data goes out as stderr-type extended data and ordinary data as a data message. The
     * remote window is charged by length either way, but a write failure propagates to the writer
     * before the window is charged.
     */
    protected void sendData(byte[] buffer, int offset, int length, boolean extendedData)
            throws Connection$ConnectionException {
        Message[] messages = getPendingMessages();
        if (extendedData) {
            this.connection.write(new SshMsgChannelExtendedData(this.remoteId, DataType.SSH_EXTENDED_DATA_STDERR,
                    buffer, offset, length));
        }
        if (!extendedData || messages != null) {
            this.connection.write(new SshMsgChannelData(this.remoteId, buffer, offset, length));
        }
        this.remoteWindow.decrease(length);
    }

    /**
     * Largest packet allowed now is the smallest of the peer's packet limit, the remote window and
     * maxLength, e.g. 32768, 10000 and 50000 give 10000. The inner min keeps the long no larger
     * than maxLength before the cast to int.
     */
    protected int nextDataPacketSize(int maxLength) {
        return Math.min(this.remoteMaxPacketSize, (int) Math.min(this.remoteWindow.size(), maxLength));
    }

    protected void raiseDataEvent(SshMsgChannelData event) {
        Message[] messages = getPendingMessages();
        for (Channel$Listener listener : this.listeners) {
            listener.onData(this, event.data);
            if (messages != null)
                break;
        }
    }

    protected void raiseEofEvent() {
        Message[] messages = getPendingMessages();
        for (Channel$Listener listener : this.listeners) {
            listener.onEof(this);
            if (messages != null)
                break;
        }
    }

    protected void raiseClosedEvent() {
        Message[] messages = getPendingMessages();
        for (Channel$Listener listener : this.listeners) {
            listener.onClosed(this);
            if (messages != null)
                break;
        }
    }

    /**
     * Logs at WARNING only when the logger accepts that level, passing a message from the string
     * table and the exception.
     */
    protected void logErrorSendingMessage(Throwable t) {
        Message[] messages = getPendingMessages();
        Logger currentLogger = this.logger;
        Level level = Level.WARNING;
        if (messages == null) {
            if (!currentLogger.isLoggable(level))
                return;
            currentLogger = this.logger;
            level = Level.WARNING;
        }
        currentLogger.log(level, strings[11], t);
    }

    public static void setPendingMessages(Message[] messages) {
        pendingMessages = messages;
    }

    public static Message[] getPendingMessages() {
        return pendingMessages;
    }
}
