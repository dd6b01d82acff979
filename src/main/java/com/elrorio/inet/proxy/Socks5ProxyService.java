/*
 * Runs the client side of a SOCKS5 handshake over a stream connection that is already open. It
 * offers the no-authentication and username/password methods and runs the password sub-negotiation
 * only if the server picks it. It then sends a connect request for the target and checks the reply
 * before returning the same connection. Every message passes through writeMessage and readMessage,
 * which share one static codec and log traffic at FINER. Protocol failures raise ServerException,
 * with text taken from the messageTemplates table that the static initializer builds.
 */
package com.elrorio.inet.proxy;

import com.elrorio.inet.proxy.socks.protocol.v5.marshaling.MessageCodec;
import com.elrorio.inet.proxy.socks.protocol.v5.marshaling.Messages;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodType;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandStatus;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.ConnectRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationStatus;
import com.elrorio.util.Checks;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.connection.Connection;
import com.elrorio.util.net.connection.ConnectionInputStream;
import com.elrorio.util.net.connection.ConnectionOutputStream;
import com.elrorio.util.net.connection.StreamConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Socks5ProxyService implements ProxyService {
	/**
	 * Shared by all instances; it is created once, at the end of the static initializer, after
	 * messageTemplates is filled.
	 */
	private static final MessageCodec codec;
	private final Logger logger;
	/**
	 * Message templates looked up by position; this class reads slots 1 to 5, and any slot the
	 * decoder does not fill stays an empty string.
	 */
	private static final String[] messageTemplates;

	public Socks5ProxyService(Logger logger) {
		Checks.notNull(logger);
		this.logger = logger;
	}

	@Override
	public StreamConnection openProxy(StreamConnection connection, TransportAddress target, String username, String password) throws IOException {
		ConnectionInputStream in = new ConnectionInputStream(connection);
		ConnectionOutputStream out = new ConnectionOutputStream(connection);

		// negotiateMethod returns only the NONE or PASSWORD code; any other choice has already
		// thrown.
		int methodType = negotiateMethod(connection, in, out);

		// When the server picks NONE, username and password are never sent.
		if (methodType == AuthenticationMethodType.PASSWORD.code)
			authenticatePassword(username, password, in, out, connection);

		writeMessage(new ConnectRequest(target.inetAddress(), target.getPort()), out, connection);

		CommandResponse response = readMessage(CommandResponse.class, in, connection);

		// Any status other than SUCCEEDED ends the handshake, and the numeric status is appended
		// to the template text.
		if (response.status != CommandStatus.SUCCEEDED.code)
			throw new ServerException(messageTemplates[1] + response.status);

		return connection;
	}

	private int negotiateMethod(StreamConnection connection, InputStream in, OutputStream out) throws IOException {
		// Both methods go in one request, and the server answers with the single method it chose.
		writeMessage(new AuthenticationMethodRequest(AuthenticationMethodType.NONE,
                                                     AuthenticationMethodType.PASSWORD), out, connection);

		AuthenticationMethodResponse response = readMessage(AuthenticationMethodResponse.class, in, connection);

		if (response.method != AuthenticationMethodType.NONE.code &&
			response.method != AuthenticationMethodType.PASSWORD.code)
			throw new ServerException(String.format(messageTemplates[4], response.method));

		return response.method;
	}

	private void authenticatePassword(String username, String password, InputStream in, OutputStream out,
			StreamConnection connection) throws IOException {
		writeMessage(new PasswordAuthenticationRequest(username, password), out, connection);

		PasswordAuthenticationResponse responsePassword = readMessage(PasswordAuthenticationResponse.class,
				in, connection);

		if (responsePassword.statusCode != PasswordAuthenticationStatus.SUCCESS.code)
			throw new ServerException(messageTemplates[2]);
	}

	private void writeMessage(Message message, OutputStream out, Connection connection) throws IOException {
		logSent(connection, message);
		codec.write(message, out);
	}

	/**
	 * The cast to M is unchecked and erased, so if the codec returned another Message type, the
	 * ClassCastException would appear at the caller's assignment rather than here.
	 */
	private <M extends Message> M readMessage(Class<M> type, InputStream in, Connection connection)
			throws IOException {
		Message message = codec.read(type, in);
		logReceived(connection, message);
		return (M) message;
	}

	private void logSent(Connection connection, Message message) {
		// Returning early avoids formatting the addresses and the message when FINER is disabled.
		if (!logger.isLoggable(Level.FINER))
			return;
		logger.log(Level.FINER, String.format(messageTemplates[5],
									   connection.localAddress(),
									   connection.remoteAddress(),
									   message));
	}

	private void logReceived(Connection connection, Message message) {
		if (!logger.isLoggable(Level.FINER))
			return;
		logger.log(Level.FINER, String.format(messageTemplates[3],
									   connection.localAddress(),
									   connection.remoteAddress(),
									   message));
	}

	static {
		// Decodes the templates by reading the packed text in chunks and XORing each char with key
		// ^ a mask picked by the char's position modulo 7; decoded chunks fill decoded in order.
		// Once the first packed text is used up, a second one is decoded with a new key and a new
		// first-chunk length, and the lastPart flag then stops the loop.
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Only the first chunk has a fixed length; every later chunk length is read from the data.
		int chunkLength = 29;
		int index = -1;
		int key = 47;
		boolean lastPart = false;
		while (packedLength > 0) {
			index++;
			char[] chars = packed.substring(index, index + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 28;
						break;
					case 1:
						mask = 98;
						break;
					case 2:
						mask = 114;
						break;
					case 3:
						mask = 86;
						break;
					case 4:
						mask = 39;
						break;
					case 5:
						mask = 8;
						break;
					default:
						mask = 98;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// After index moves past the chunk, it points at the next length char, and the index++
			// at the top of the loop steps over that char.
			if ((index += chunkLength) < packedLength) {
				// each further chunk is preceded by a char holding its length
				chunkLength = packed.charAt(index);
				continue;
			}
			if (lastPart)
				break;
			// Switches to the second packed text: index is reset to -1, so the pre-increment
			// starts at 0.
			packed = "";
			packedLength = packed.length();
			chunkLength = ';';
			index = -1;
			key = 109;
			lastPart = true;
		}
		messageTemplates = decoded;
		codec = Messages.init(new MessageCodec());
	}
}
