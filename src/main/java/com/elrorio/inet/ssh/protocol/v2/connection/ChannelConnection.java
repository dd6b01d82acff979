/*
 * Presents one SSH connection-protocol channel as a blocking byte stream on top of a message
 * connection. Reads and writes pull messages from the base connection on demand under receiveLock
 * and dispatch each one back into the handle overloads here. Those handlers fill the stdout and
 * stderr buffers, grow the remote window, answer unknown requests or record request outcomes.
 * Writes are cut into channel data messages bounded by the remote window and packet size. Close
 * sends EOF and CLOSE once and may wait for the peer's CLOSE.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.ChannelOpenFailureReason;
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
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelFailure$Handler;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenUnknown;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenUnknown$Handler;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestUnknown;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestUnknown$Handler;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelSuccess$Handler;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust$Handler;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgGlobalRequestUnknown;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgGlobalRequestUnknown$Handler;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgRequestFailure;
import com.elrorio.util.Preconditions;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.i.connection.Connection$ConnectionException;
import com.elrorio.util.i.connection.WritableMessageConnection;
import com.elrorio.util.i.connection.ReadableByteConnection;
import com.elrorio.util.i.connection.ReadableMessageConnection;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChannelConnection implements ReadableByteConnection, SshMsgGlobalRequestUnknown$Handler, SshMsgChannelOpenUnknown$Handler, SshMsgChannelWindowAdjust$Handler, SshMsgChannelData$Handler, SshMsgChannelExtendedData$Handler, SshMsgChannelEof$Handler, SshMsgChannelClose$Handler, SshMsgChannelRequestUnknown$Handler, SshMsgChannelSuccess$Handler, SshMsgChannelFailure$Handler {
	/**
	 * Taken from entry 0 of literals when the class is initialized.
	 */
	private static final String staticName;
	/**
	 * Every inbound message is read from here by receive() and every outbound one is written by
	 * send(); addresses, attributes and creation time are also delegated to it.
	 */
	protected final ReadableMessageConnection<Message> base;
	protected final int localId;
	protected final int remoteId;
	/**
	 * Bytes the peer may still send; the data handlers charge it and adjustLocalWindow refills it.
	 */
	protected final Window localWindow;
	/**
	 * Refill threshold, a third of the initial window by integer division: a window of 2,097,152
	 * gives 699,050.
	 */
	protected final long localWindowMinSize;
	protected final int localMaxPacketSize;
	/**
	 * Bytes this side may still send; WINDOW_ADJUST grows it and sendData charges it.
	 */
	protected final Window remoteWindow;
	protected final int remoteMaxPacketSize;
	/**
	 * When true, close() blocks until the peer's CLOSE has been received.
	 */
	protected final boolean closeConfirmationRequired;
	/**
	 * Reused by read() so a single-byte read needs no new array.
	 */
	protected final byte[] oneByteReadingBuffer;
	protected final ReadingBuffer readingBuffer;
	protected final ReadingBuffer stderrReadingBuffer;
	protected final byte[] oneByteWritingBuffer;
	/**
	 * Only one thread at a time reads and dispatches from base; readers, writers and waiters all
	 * take it before calling receive().
	 */
	protected final Lock receiveLock;
	/**
	 * Keeps buffer puts and window charges together with adjustLocalWindow's refill computation.
	 */
	protected final Lock localWindowLock;
	protected final Logger logger;
	/**
	 * Set by the peer's CLOSE handler or at the end of close().
	 */
	protected final AtomicBoolean closed;
	/**
	 * Lets close() do its work only on the first call.
	 */
	protected final AtomicBoolean closeRequested;
	/**
	 * Null while a request is pending; the SUCCESS and FAILURE handlers set it to TRUE or FALSE.
	 */
	protected Boolean requestSuccess;
	private static final String[] literals;

	public ChannelConnection(ReadableMessageConnection<Message> base, int localId, int remoteId, long localWindowSize, int localMaxPacketSize, long remoteWindowSize, int remoteMaxPacketSize, boolean closeConfirmationRequired) {
		Preconditions.checkNotNull(base);
		this.base = base;
		this.localId = localId;
		this.remoteId = remoteId;
		localWindow = new Window(localWindowSize);
		localWindowMinSize = localWindowSize / 3L;
		String[] literals = ChannelConnection.literals;
		Preconditions.checkArgument(localMaxPacketSize, 0L, literals[1]);
		this.localMaxPacketSize = localMaxPacketSize;
		remoteWindow = new Window(remoteWindowSize);
		Preconditions.checkArgument(remoteMaxPacketSize, 0L, literals[9]);
		this.remoteMaxPacketSize = remoteMaxPacketSize;
		this.closeConfirmationRequired = closeConfirmationRequired;
		oneByteReadingBuffer = new byte[1];
		readingBuffer = new ReadingBuffer();
		stderrReadingBuffer = new ReadingBuffer();
		oneByteWritingBuffer = new byte[1];
		receiveLock = new ReentrantLock();
		localWindowLock = new ReentrantLock();
		closed = new AtomicBoolean(false);
		closeRequested = new AtomicBoolean(false);
		// The logger name comes from entry 6 of literals.
		logger = Logger.getLogger(literals[6]);
	}

	@Override
	public long creationTime() {
		return base.creationTime();
	}

	@Override
	public TransportAddress localAddress() {
		return base.localAddress();
	}

	@Override
	public TransportAddress remoteAddress() {
		return base.remoteAddress();
	}

	@Override
	public Map<Object, Object> attributes() {
		return base.attributes();
	}

	@Override
	public boolean closed() {
		return closed.get();
	}

	@Override
	public void close() {
		// Later calls return at once, even while the first call is still waiting for confirmation.
		if (closeRequested.getAndSet(true)) {
			return;
		}
		// EOF goes out before CLOSE; send failures are only logged, so close continues either way.
		sendSafe(new SshMsgChannelEof(remoteId));
		sendSafe(new SshMsgChannelClose(remoteId));

		if (closeConfirmationRequired) {
			// Pumps messages until the CLOSE handler sets closed; a failure here is logged and
			// ends the wait.
			awaitCloseConfirmation();
		}

		// Set even if no confirmation was awaited or the wait failed.
		closed.set(true);
	}

	@Override
	public int read() throws Connection$ConnectionException {
		int read;

		read = read(oneByteReadingBuffer, 0, 1);
		if (read == -1) {
			return read;
		}
		// Masking keeps the result in 0 to 255, so byte 0xFE returns 254 rather than -2 and stays
		// distinct from -1.
		return oneByteReadingBuffer[0] & 0xFF;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws Connection$ConnectionException {
		return readBuffer(readingBuffer, buffer, offset, length);
	}

	@Override
	public int availableBytes() {
		return 0;
	}

	/**
	 * Blocks like read(); pumping for this buffer can just as well fill the stdout buffer.
	 */
	public int readStderr(byte[] buffer, int offset, int length) throws Connection$ConnectionException {
		return readBuffer(stderrReadingBuffer, buffer, offset, length);
	}

	@Override
	public void write(byte b) throws Connection$ConnectionException {
		oneByteWritingBuffer[0] = b;
		write(oneByteWritingBuffer, 0, 1);
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws Connection$ConnectionException {
		// Each sendData call sends at most one packet; 70,000 bytes with a 32,768 packet limit and
		// ample window go out as 32,768, 32,768 and 4,464.
		while (length > 0) {
			int batchSize;

			batchSize = sendData(buffer, offset, length);
			offset += batchSize;
			length -= batchSize;
		}
	}

	@Override
	public void flush() {
	}

	@Override
	public void handle(SshMsgGlobalRequestUnknown message, WritableMessageConnection<Message> connection) {
		// A failure is sent back only when the peer asked for a reply.
		if (message.wantReply) {
			sendSafe(new SshMsgRequestFailure());
		}
	}

	@Override
	public void handle(SshMsgChannelOpenUnknown message, WritableMessageConnection<Message> connection) {
		String[] literals = ChannelConnection.literals;
		// Every unknown channel open is refused with SSH_OPEN_UNKNOWN_CHANNEL_TYPE, addressed to
		// the peer's sender channel.
		sendSafe(new SshMsgChannelOpenFailure(message.senderChannel, ChannelOpenFailureReason.SSH_OPEN_UNKNOWN_CHANNEL_TYPE, literals[4], literals[8]));
	}

	@Override
	public void handle(SshMsgChannelWindowAdjust message, WritableMessageConnection<Message> connection) {
		// Growing the window lets a writer spinning in sendData proceed.
		remoteWindow.increase(message.bytesToAdd);
	}

	@Override
	public void handle(SshMsgChannelData message, WritableMessageConnection<Message> connection) {
		// Storing and charging happen together under the lock so adjustLocalWindow never sees data
		// counted in one place but not the other.
		localWindowLock.lock();
		try {
			if (localWindow.size() > 0) {
				readingBuffer.put(message.data);
				localWindow.decrease(message.length);
			}
		} finally {
			localWindowLock.unlock();
		}
	}

	@Override
	public void handle(SshMsgChannelExtendedData message, WritableMessageConnection<Message> connection) {
		// Only the stderr data type is kept; any other type is ignored and not charged to the
		// window.
		if (message.dataTypeCode != DataType.SSH_EXTENDED_DATA_STDERR.code) {
			return;
		}
		localWindowLock.lock();
		try {
			if (localWindow.size() > 0) {
				stderrReadingBuffer.put(message.data);
				localWindow.decrease(message.data.length);
			}
		} finally {
			localWindowLock.unlock();
		}
	}

	@Override
	public void handle(SshMsgChannelEof message, WritableMessageConnection<Message> connection) {
		// Both buffers end, so readers see end of stream once drained; the channel itself is not
		// marked closed.
		readingBuffer.close();
		stderrReadingBuffer.close();
	}

	@Override
	public void handle(SshMsgChannelClose message, WritableMessageConnection<Message> connection) {
		// Marking closed ends awaitCloseConfirmation's loop and sendData's wait for window space.
		closed.set(true);
		readingBuffer.close();
		stderrReadingBuffer.close();
	}

	@Override
	public void handle(SshMsgChannelRequestUnknown message, WritableMessageConnection<Message> connection) {
		if (message.wantReply) {
			// Replies go to the recipient channel named in the request, and only when a reply was
			// asked for.
			sendSafe(new SshMsgChannelFailure(message.recipientChannel));
		}
	}

	@Override
	public void handle(SshMsgChannelSuccess message, WritableMessageConnection<Message> connection) {
		// A non-null value ends the loop in awaitRequestResult.
		requestSuccess = Boolean.TRUE;
	}

	@Override
	public void handle(SshMsgChannelFailure message, WritableMessageConnection<Message> connection) {
		requestSuccess = Boolean.FALSE;
	}

	@Override
	public String toString() {
		return base.toString();
	}

	/**
	 * Keeps receiving messages until the given buffer has data or is closed; each receive()
	 * handles one message, which may go to the other buffer or elsewhere.
	 */
	protected int readBuffer(ReadingBuffer buffer, byte[] bytes, int offset, int length) throws Connection$ConnectionException {
		int read;

		try {
			while (buffer.empty()) {
				if (buffer.closed()) {
					break;
				}

				receiveLock.lock();
				try {
					// Re-checked under the lock because another thread may have received the data
					// while this one waited.
					if (buffer.empty() && !buffer.closed()) {
						receive();
					}
				} finally {
					receiveLock.unlock();
				}
			}
			read = buffer.read(bytes, offset, length);
			// Each read may free room, so the peer can be granted more window right away.
			adjustLocalWindow();
		} catch (Exception e) {
			return processReadingError(e);
		}

		return read;
	}

	protected int sendData(byte[] buffer, int offset, int length) throws Connection$ConnectionException {
		int dataSize;

		// wait until the remote side grants window space or the channel closes
		while (remoteWindow.size() == 0) {
			if (closed.get()) {
				break;
			}

			// If another thread is receiving, this loop re-checks the window instead of blocking
			// on the lock.
			if (!receiveLock.tryLock()) {
				continue;
			}

			try {
				if (remoteWindow.size() == 0 && !closed.get()) {
					receive();
				}
			} finally {
				receiveLock.unlock();
			}
		}

		// Reached with a closed channel only when the wait loop broke out, which throws here.
		assertNotClosed();
		// The chunk is the smallest of packet limit, window and remaining length: window 10,000,
		// length 50,000 and limit 32,768 give 10,000; the cast is bounded by length.
		dataSize = Math.min(remoteMaxPacketSize, (int)Math.min(remoteWindow.size(), length));
		send(new SshMsgChannelData(remoteId, buffer, offset, dataSize));
		// Charged only after the write to base returned.
		remoteWindow.decrease(dataSize);
		return dataSize;
	}

	protected void adjustLocalWindow() throws Connection$ConnectionException {
		int bufferedSize;
		long refillSize;

		localWindowLock.lock();
		try {
			// Refills only once the window has dropped to the threshold, so small reads don't each
			// cause a WINDOW_ADJUST.
			if (localWindow.size() <= localWindowMinSize) {
				bufferedSize = readingBuffer.available() + stderrReadingBuffer.available();
				// Bytes still unread are not granted again: if space() returns 1,500,000 and
				// 200,000 bytes sit in the buffers, 1,300,000 is granted.
				refillSize = localWindow.space() - bufferedSize;
				// A zero or negative refill sends nothing.
				if (refillSize > 0) {
					send(new SshMsgChannelWindowAdjust(remoteId, refillSize));
					localWindow.increase(refillSize);
				}
			}
		} finally {
			localWindowLock.unlock();
		}
	}

	protected int processReadingError(Exception e) throws Connection$ConnectionException {
		// After the channel closes, read failures are reported as end of stream.
		if (closed.get()) {
			return -1;
		}

		throw Connection$ConnectionException.wrap(e);
	}

	protected void processRequestResult(boolean isWaitResult) throws Connection$ConnectionException {
		// When the caller waits, a FAILURE reply throws and the result is reset to null for the
		// next request.
		if (isWaitResult) {
			awaitRequestResult();
			assertRequestSuccess();
			requestSuccess = null;
		}
	}

	protected void awaitRequestResult() throws Connection$ConnectionException {
		// Cleared first so an earlier request's outcome is not mistaken for this one.
		requestSuccess = null;
		while (requestSuccess == null) {
			receiveLock.lock();
			try {
				receive();
			} finally {
				receiveLock.unlock();
			}
		}
	}

	protected void awaitCloseConfirmation() {
		try {
			// Any exception from receiving ends the wait; it is logged at FINE.
			while (!closed.get()) {
				receiveLock.lock();
				try {
					receive();
				} finally {
					receiveLock.unlock();
				}
			}
		} catch (Exception e) {
			logCloseFailure(e);
		}
	}

	protected void assertNotClosed() throws Connection$ConnectionException {
		if (closed.get()) {
			throw new Connection$ConnectionException(literals[10]);
		}
	}

	protected void assertRequestSuccess() throws Connection$ConnectionException {
		// Only an explicit FALSE fails; null and TRUE both pass.
		if (requestSuccess == null || requestSuccess) {
			return;
		}

		throw new Connection$ConnectionException(literals[3]);
	}

	protected void send(Message message) throws Connection$ConnectionException {
		base.write(message);
	}

	/**
	 * Used for replies and close messages, where a send failure is logged at WARNING instead of
	 * thrown.
	 */
	protected void sendSafe(Message message) {
		try {
			send(message);
		} catch (Exception e) {
			logErrorSendMessage(e);
		}
	}

	protected void receive() throws Connection$ConnectionException {
		// A failing base.read() propagates to the caller; only a failure while dispatching is
		// caught.
		Message message = base.read();
		try {
			// accept() routes the message to the matching handle overload here, passing base as
			// the reply connection.
			message.accept(this, base);
		} catch (Exception e) {
			// The failed message is logged and dropped, and the caller's loop goes on.
			logUnsupportedMessage(message);
		}
	}

	protected void logErrorSendMessage(Throwable e) {
		if (logger.isLoggable(Level.WARNING)) {
			logger.log(Level.WARNING, literals[7], e);
		}
	}

	protected void logUnsupportedMessage(Message message) {
		if (logger.isLoggable(Level.WARNING)) {
			// The log text is formatted with the local address, the remote address and the
			// message.
			logger.log(Level.WARNING, String.format(literals[2], localAddress(), remoteAddress(), message));
		}
	}

	private void logCloseFailure(Throwable e) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, literals[5], e);
		}
	}

	static {
		// Builds the eleven entries of literals at class load by an XOR transform over two text
		// blocks, each with its own key.
		String[] decoded = new String[11];
		java.util.Arrays.fill(decoded, "");
		int i = 0;
		String str = "";
		int length = str.length();
		char c = 2;
		int offset = -1;
		int key1 = 86;
		boolean secondPart = false;
		while (length > 0) {
			offset++;

			// Each segment's length comes from the character just after the previous segment.
			char[] chars = str.substring(offset, offset + c).toCharArray();
			for (int l = 0; l < chars.length; l++) {
				int mask;
				// The mask cycles through seven values by the character's position in the segment.
				switch (l % 7) {
					case 0:
						mask = 119;
						break;
					case 1:
						mask = 36;
						break;
					case 2:
						mask = 82;
						break;
					case 3:
						mask = 27;
						break;
					case 4:
						mask = 103;
						break;
					case 5:
						mask = 91;
						break;
					default:
						mask = 62;
						break;
				}

				chars[l] = (char)(chars[l] ^ key1 ^ mask);
			}
			decoded[i++] = new String(chars).intern();

			offset += c;
			if (offset < length) {
				c = str.charAt(offset);
				continue;
			}
			if (secondPart) {
				break;
			}

			// the second packed block uses another key
			str = "";
			length = str.length();
			c = '!';
			offset = -1;
			key1 = 114;
			secondPart = true;
		}
		literals = decoded;
		// staticName is set only after the whole table is built.
		staticName = literals[0];
	}
}
