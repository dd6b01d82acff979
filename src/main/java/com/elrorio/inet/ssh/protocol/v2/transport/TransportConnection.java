/*
 * Wraps a message connection and makes it an SSH transport layer for a client, returning only
 * messages it does not handle itself. Each read pulls a message from the wrapped connection and
 * checks whether this class implements that message's handler interface. If it does, the message
 * is dispatched back into one of the handle methods and the read continues; otherwise the message
 * goes to the caller. Key exchange runs inside the KexInit handler, which negotiates algorithms
 * and runs the chosen exchange through this same connection. It then installs new writing and
 * reading algorithms on the shared ClientSession. A failure there is stored and rethrown from the
 * next read once the connection has closed.
 */
package com.elrorio.inet.ssh.protocol.v2.transport;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Algorithms;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Algorithms$CommonAlgorithmsNotFoundException;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Compression;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.CompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.CompressionFactory$Mode;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Encryption;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.EncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.EncryptionFactory$Mode;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.KeyFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Mac;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.MacFactory;
import com.elrorio.inet.ssh.protocol.v2.messages.DisconnectReason;
import com.elrorio.inet.ssh.protocol.v2.messages.PublicKeyAlgorithm;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDebug;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDebug$Handler;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDisconnect$Handler;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgIgnore$Handler;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit$Handler;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ClientKeyExchangeFactory;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.KeyExchangeResult;
import com.elrorio.util.Preconditions;
import com.elrorio.util.Time2;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.i.connection.Connection;
import com.elrorio.util.i.connection.Connection$ConnectionException;
import com.elrorio.util.i.connection.WritableMessageConnection;
import com.elrorio.util.i.connection.ReadableMessageConnection;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class TransportConnection implements ReadableMessageConnection<Message>, SshMsgDisconnect$Handler,
    SshMsgIgnore$Handler, SshMsgDebug$Handler, SshMsgKexInit$Handler {

  private final ReadableMessageConnection<Message> transport;
  private final ClientSession session;
  private final PublicKeyAlgorithm[] publicKeyAlgorithms;
  private final ClientKeyExchangeFactory keyExchangeFactory;
  private final EncryptionFactory encryptionFactory;
  private final MacFactory macFactory;
  private final CompressionFactory compressionFactory;
  private final HostKeyVerificationService hostKeyVerificationService;
  /**
   * sendLock serialises single sends, including debug, ignore and disconnect. writeLock is held
   * across whole application writes and whole key exchanges, so an application write waits until
   * new keys are in place.
   */
  private final Lock sendLock;
  private final Lock writeLock;
  /**
   * Set once by close, so the wrapped transport is closed at most one time.
   */
  private final AtomicBoolean closedFlag;
  private final Logger logger;
  /**
   * True after exchangeKeys has sent our KexInit and until the server's KexInit is handled; it
   * stops the handler from sending a second KexInit.
   */
  private boolean exchanging;
  /**
   * True from algorithm negotiation until the new reading algorithms are installed; a KexInit
   * arriving in this window is a protocol error.
   */
  private boolean kexInProgress;
  /**
   * Stays null until the first key exchange completes.
   */
  private Long lastKeyExchange;
  /**
   * Last error from a failed key exchange; receiveMessage rethrows it once the connection is
   * closed.
   */
  private Exception failure;
  private static final String messageTexts;
  private static final List<String> emptyList;
  private static final String[] strings;

  @Override
  public long creationTime() {
    return transport.creationTime();
  }

  public TransportConnection(ReadableMessageConnection<Message> transport, ClientSession session,
      PublicKeyAlgorithm[] publicKeyAlgorithms, ClientKeyExchangeFactory keyExchangeFactory,
      EncryptionFactory encryptionFactory, MacFactory macFactory, CompressionFactory compressionFactory,
      HostKeyVerificationService hostKeyVerificationService, Logger logger) {
    Preconditions.checkNotNull(transport);
    this.transport = transport;
    Preconditions.checkNotNull(session);
    this.session = session;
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
    this.sendLock = new ReentrantLock();
    this.writeLock = new ReentrantLock();
    this.closedFlag = new AtomicBoolean(false);
    Preconditions.checkNotNull(logger);
    this.logger = logger;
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
    // getAndSet makes concurrent or repeated calls close the transport only once.
    if (!closedFlag.getAndSet(true)) {
      transport.close();
    }
  }

  @Override
  public Message read() throws Connection$ConnectionException {
    // A null result means a transport-level message was consumed internally, so reading continues
    // until an application message or an exception.
    while (true) {
      Message message = receiveMessage();
      if (message != null) {
        return message;
      }
    }
  }

  @Override
  public void write(Message message) throws Connection$ConnectionException {
    writeLock.lock();
    try {
      send(message);
    } finally {
      writeLock.unlock();
    }
  }

  @Override
  public void handle(SshMsgDisconnect message, WritableMessageConnection<Message> transport) {
    close();
  }

  @Override
  public void handle(SshMsgIgnore message, WritableMessageConnection<Message> transport) {
    // nothing to do here
  }

  @Override
  public void handle(SshMsgDebug message, WritableMessageConnection<Message> transport) {
    // nothing to do here
  }

  @Override
  public void handle(SshMsgKexInit serverKexInitMessage, WritableMessageConnection<Message> transport) {
    writeLock.lock();
    try {
      ensureNotExchanging();

      session.serverKexInitMessage = serverKexInitMessage;
      // When exchangeKeys started the exchange, our KexInit is already on the wire; a
      // server-initiated exchange still needs one.
      if (!exchanging) {
        sendKexInit();
      }
      exchanging = false;
      kexInProgress = true;
      session.initAlgorithms();
      logAlgorithms();
      // The exchange gets this connection, so its own reads pass through receiveMessage; a nested
      // KexInit then reaches ensureNotExchanging and fails.
      KeyExchangeResult result = keyExchangeFactory.keyExchangeFor(session.algorithms.keyExchange)
          .exchangeKeys(this, session, hostKeyVerificationService);

      // NewKeys is sent under the old keys, and only then are the writing algorithms switched.
      send(new SshMsgNewKeys());

      session.hostKey = result.hostKey;
      // The session id must be set before initEncryption and initDecryption, since both derive
      // their key factory from it.
      session.initSessionId(result.exchangeHash);

      initEncryption(result);
      // Any message other than NewKeys causes a ClassCastException, which the general catch below
      // turns into a BY_APPLICATION disconnect. Decryption switches only after the server's
      // NewKeys has been read with the old keys.
      SshMsgNewKeys newKeys = (SshMsgNewKeys) read();
      initDecryption(result);
      kexInProgress = false;
      lastKeyExchange = Time2.now();

    } catch (ProtocolException e) {
      failure = e;
      disconnect(DisconnectReason.PROTOCOL_ERROR, strings[4]);
    } catch (Algorithms$CommonAlgorithmsNotFoundException e) {
      logFailure(e);
      failure = e;
      disconnect(DisconnectReason.KEY_EXCHANGE_FAILED, strings[0]);
    } catch (Exception e) {
      logFailure(e);
      failure = e;
      disconnect(DisconnectReason.BY_APPLICATION, strings[5]);
    } finally {
      writeLock.unlock();
    }
  }

  public ReadableMessageConnection<Message> base() {
    return transport;
  }

  /**
   * Starts a client-initiated key exchange and blocks the caller until it completes. The loop can
   * also end through an exception: a failed exchange closes the connection, and receiveMessage
   * then rethrows the stored failure.
   */
  public void exchangeKeys() throws Connection$ConnectionException {
    writeLock.lock();
    try
    {
      sendKexInit();
      // Set only after the send; while writeLock is held, handle can run only on this thread, from
      // receiveMessage below.
      exchanging = true;

      // keep reading until the server's key exchange has been handled
      while (exchanging || kexInProgress) {
        receiveMessage();
      }

    } finally {
        writeLock.unlock();
    }
  }

  public void debug(boolean alwaysDisplay, String message, String language) throws Connection$ConnectionException {
    send(new SshMsgDebug(alwaysDisplay, message, language));
  }

  public void ignore(byte[] data) throws Connection$ConnectionException {
    send(new SshMsgIgnore(data));
  }

  /**
   * Best effort: a send failure is only logged, and the connection is closed in every case.
   */
  public void disconnect(DisconnectReason reason, String description) {
    try {
      send(new SshMsgDisconnect(reason, description, strings[9]));
    } catch (Connection$ConnectionException e) {
      logError(e);
    } finally {
      close();
    }
  }

  public ClientSession session() {
    return session;
  }

  public long readBytes() {
    return session.packetCodec.readBytes();
  }

  public long writtenBytes() {
    return session.packetCodec.writtenBytes();
  }

  public long readMessages() {
    return session.packetCodec.readMessages();
  }

  public long writtenMessages() {
    return session.packetCodec.writtenMessages();
  }

  public Long lastKeyExchangeDate() {
    return lastKeyExchange;
  }

  @Override
  public String toString() {
    return transport.toString();
  }

  /**
   * Does not take writeLock, so it is usable both inside a key exchange and from debug, ignore and
   * disconnect.
   */
  private void send(Message message) throws Connection$ConnectionException {
    sendLock.lock();
    try
    {
      logSent(message);
      transport.write(message);
    } finally {
      sendLock.unlock();
    }
  }

  /**
   * Returns the message when this class has no handler for it, and null after dispatching it to a
   * handle method. After dispatch, a closed connection with a recorded failure turns into an
   * exception for the caller.
   */
  private Message receiveMessage() throws Connection$ConnectionException {
    Message message = transport.read();
    logReceived(message);
    if (!handlesMessage(message)) {
      return message;
    }
    dispatch(message);
    if (closed() && failure != null) {
      throw Connection$ConnectionException.wrap(failure);
    }
    return null;
  }

  private void sendKexInit() throws Connection$ConnectionException {
    List<String> keyExchanges = keyExchangeFactory.keyExchanges();
    List<String> encryptions = encryptionFactory.encryptions();
    List<String> macs = macFactory.macs();
    List<String> compressions = compressionFactory.compressions();
    List<String> clientHostKeyAlgorithms = Arrays.stream(publicKeyAlgorithms)
        .map((publicKeyAlgorithm) -> publicKeyAlgorithm.identifier)
        .collect(Collectors.toList());

    // The same lists are offered for both directions of encryption, MAC and compression, and the
    // last two lists are always empty. The message is kept on the session, beside the server's
    // KexInit stored by handle.
    session.clientKexInitMessage = SshMsgKexInit.messageFor(keyExchanges, clientHostKeyAlgorithms,
        encryptions, encryptions,
        macs, macs,
        compressions, compressions,
        emptyList, emptyList);
    send(session.clientKexInitMessage);
  }

  private boolean handlesMessage(Message message) {
    // Checks whether this class or a subclass implements the handler type the message names. For
    // example, a KexInit message names SshMsgKexInit$Handler, which this class implements, so it
    // is dispatched.
    return message.handlerClass().isAssignableFrom(getClass());
  }

  /**
   * Any exception from a handler becomes a ConnectionException with the original as cause, after a
   * warning is logged.
   */
  private void dispatch(Message message) throws Connection$ConnectionException {
    try {
      message.accept(this, transport);
    } catch (Exception e) {
      logDispatchFailure(message);
      throw new Connection$ConnectionException(strings[3], e);
    }
  }

  /**
   * Built from the negotiated server-to-client algorithms and keys derived with the session id.
   * Once installed on the session, they apply to the reads that follow.
   */
  private void initDecryption(KeyExchangeResult exchangeResult) throws Exception {
    KeyFactory keyFactory = exchangeResult.asKeyFactory(session.sessionId);
    Encryption encryption = encryptionFactory.serverToClientEncryptionFor(session.algorithms.encryptionServerToClient,
        keyFactory, EncryptionFactory$Mode.DECRYPTION);
    Mac mac = macFactory.serverToClientMacFor(session.algorithms.macServerToClient, keyFactory);
    Compression compression = compressionFactory.serverToClientCompressionFor(session.algorithms.compressionServerToClient,
        CompressionFactory$Mode.DECOMPRESSION);
    session.readingAlgorithms(encryption, mac, compression);
  }

  /**
   * Client-to-server counterpart of initDecryption; once installed, the writing algorithms apply
   * to the writes that follow.
   */
  private void initEncryption(KeyExchangeResult exchangeResult) throws Exception {
    KeyFactory keyFactory = exchangeResult.asKeyFactory(session.sessionId);
    Encryption encryption = encryptionFactory.clientToServerEncryptionFor(session.algorithms.encryptionClientToServer,
        keyFactory, EncryptionFactory$Mode.ENCRYPTION);
    Mac mac = macFactory.clientToServerMacFor(session.algorithms.macClientToServer,
        keyFactory);
    Compression compression = compressionFactory.clientToServerCompressionFor(session.algorithms.compressionClientToServer,
        CompressionFactory$Mode.COMPRESSION);

    session.writingAlgorithms(encryption, mac, compression);
  }

  /**
   * A second KexInit while kexInProgress is set throws, and handle answers with a PROTOCOL_ERROR
   * disconnect.
   */
  private void ensureNotExchanging() throws ProtocolException {
    if (kexInProgress) {
      throw new ProtocolException();
    }
  }

  private void logReceived(Message message) {
    if (logger.isLoggable(Level.FINER)) {
      logger.log(Level.FINER, String.format(strings[7], localAddress(), remoteAddress(), message));
    }
  }

  private void logDispatchFailure(Message message) {
    if (logger.isLoggable(Level.WARNING)) {
      logger.log(Level.WARNING, String.format(strings[11], localAddress(), remoteAddress(), message));
    }
  }

  private void logSent(Message message) {
    if (logger.isLoggable(Level.FINER)) {
      logger.log(Level.FINER, String.format(strings[6], localAddress(), remoteAddress(), message));
    }
  }

  /**
   * The warning is skipped when the wrapped transport is already closed.
   */
  private void logError(Throwable e) {
    if (logger.isLoggable(Level.WARNING) && !transport.closed()) {
      logger.log(Level.WARNING, strings[10], e);
    }
  }

  private void logAlgorithms() {
    if (logger.isLoggable(Level.FINER)) {
      logger.log(Level.FINER, String.format(strings[1], transport.localAddress(), transport.remoteAddress(),
          session.algorithms));
    }
  }

  private void logFailure(Throwable e) {
    if (logger.isLoggable(Level.WARNING)) {
      logger.log(Level.WARNING, strings[2], e);
    }
  }

  public static void setMessages(Message[] messages) {
    TransportConnection.messages = messages;
  }

  /**
   * Static array with a public getter and setter; the static initializer sets it to a
   * three-element array.
   */
  private static Message[] messages;

  public static Message[] getMessages() {
    return TransportConnection.messages;
  }

  static {
    // Builds the twelve-entry table read by index in this class. Entries 0, 4, 5 and 9 go into
    // disconnect messages, 3 into the dispatch exception, and 1, 2, 6, 7, 10 and 11 into log
    // formats or log messages.
    String[] decoded = new String[12];
    java.util.Arrays.fill(decoded, "");
    int index = 0;
    TransportConnection.setMessages(new Message[3]);
    String data = "";
    int length = data.length();
    char chunkLength = '\u001b';
    int position = -1;
    int key = 109;
    boolean secondPart = false;
    // decodes the string table, stored as two blocks of length-prefixed chunks
    while (length > 0) {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      for (int j = 0; j < chars.length; j++) {
        int mask;
        switch (j % 7) {
          case 0: mask = 6; break;
          case 1: mask = 42; break;
          case 2: mask = 80; break;
          case 3: mask = 96; break;
          case 4: mask = 32; break;
          case 5: mask = 4; break;
          default: mask = 117; break;
        }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
      }
      decoded[index++] = new String(chars).intern();
      position += chunkLength;
      if (position < length) {
        chunkLength = data.charAt(position);
      } else if (!secondPart) {
        secondPart = true;
        data = "";
        length = data.length();
        chunkLength = '\u0016';
        position = -1;
        key = 66;
      } else {
        break;
      }
    }
    strings = decoded;
    messageTexts = TransportConnection.strings[8];
    // One immutable empty list, shared as the last two lists of every KexInit this class sends.
    emptyList = Collections.emptyList();
  }
}
