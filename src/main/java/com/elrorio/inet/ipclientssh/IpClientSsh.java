/*
 * Connects to a target host and port through an SSH server. It first opens an SSH session, using
 * the server address, credentials and proxy settings from SshParameters and the algorithms from an
 * SshConfiguration. It then opens a direct TCP/IP channel to hostname:port over that session and
 * exposes it as the inherited buffered input and output streams. The order matters: connect opens
 * the session, then the channel, and on any failure closes both and rethrows as IpClientException.
 * Each session's host key is recorded per instance, and several branches depend on the static flag
 * kept by SshTunnelerConnection.
 */
package com.elrorio.inet.ipclientssh;

import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclient.IpClientException;
import com.elrorio.inet.proxy.Proxies;
import com.elrorio.inet.proxy.Proxy;
import com.elrorio.inet.proxy.ProxyDescriptor;
import com.elrorio.inet.proxy.ProxySocketConnector;
import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.authentication.ClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.ComponentClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.NoneClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.PasswordClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.PublicKeyClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.connection.ChannelConnection;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnection;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnector;
import com.elrorio.inet.ssh.util.SshHostKeys;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Preconditions;
import com.elrorio.util.Time;
import com.elrorio.util.logging.RedirectableLogger;
import com.elrorio.util.net.Route;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.i.connection.CodecMessageConnection;
import com.elrorio.util.i.connection.ConnectionInputStream;
import com.elrorio.util.i.connection.ConnectionOutputStream;
import com.elrorio.util.i.connection.Connector;
import com.elrorio.util.i.connection.ReadableByteConnection;
import com.elrorio.util.i.ssl.ExecutionState;
import com.elrorio.util.i.ssl.SocketConnector;
import com.elrorio.util.i.ssl.SocketOptions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IpClientSsh extends IpClient {

	/**
	 * A separate SshParameters object built from the caller's in the constructor; it supplies the
	 * SSH server, proxy, timeouts and credentials.
	 */
	private final SshParameters sshParameters;

	private final SshConfiguration configuration;

	/**
	 * Filled by openSessionConnection with the key of each SSH server this client connects to,
	 * keyed by the server's address.
	 */
	private final SshHostKeys hostKeys;

	/**
	 * Handed to the session connector; created at Level.OFF, so nothing is logged unless its level
	 * is changed.
	 */
	private final Logger logger;

	/**
	 * Null until openSessionConnection succeeds; the channel and getSocket both depend on it.
	 */
	private SessionConnection sessionConnection;
	
	private ChannelConnection channelConnection;

	/**
	 * hostname and port are the far end of the tunnel channel, not the SSH server, which comes
	 * from sshParameters.
	 */
	public IpClientSsh(SshParameters sshParameters, String hostname, int port, int timeout, SshConfiguration configuration) {
		super(hostname, port, timeout);
		
		Preconditions.checkNotNull(sshParameters);
		this.sshParameters = new SshParameters(sshParameters);
		
		Preconditions.checkNotNull(configuration);
		this.configuration = configuration;
		
		this.hostKeys = new SshHostKeys();
		this.logger = RedirectableLogger.createConsole(Level.OFF);
	}

	public IpClientSsh(SshParameters sshParameters, String hostname, int port, int timeout) {
		this(sshParameters, hostname, port, timeout, SshConfiguration.defaultClientConfiguration());
	}
	
	/**
	 * Passes a timeout of 0 to the superclass.
	 */
	public IpClientSsh(SshParameters sshParameters, String hostname, int port) {
		this(sshParameters, hostname, port, 0);
	}

	@Override
	public synchronized void connect() throws IpClientException {
		try {
			// The channel is opened over the session, so the session must exist first; listeners
			// hear of the connection only after both are open.
			openSessionConnection();
			openChannelConnection();
			fireIpConnected();
		} catch (Exception e) {
			// On failure the channel is closed before the session it runs on.
			closeChannelConnection();
			closeSessionConnection();
			throw new IpClientException(e.getMessage(), e);
		}
	}

	@Override
	public synchronized void disconnect() throws IpClientException {
		// With the flag set, a call with no channel returns without firing the disconnected event;
		// with the flag clear, only the event is fired.
		if (SshTunnelerConnection.isInitialized()) {
			if (!hasChannelConnection()) {
				return;
			}
			closeChannelConnection();
			closeSessionConnection();
			// Cleared so the closed channel's streams are not handed out again.
			input = null;
			output = null;
		}
		fireIpDisconnected();
	}

	private boolean hasChannelConnection() {
		return channelConnection != null;
	}

	@Override
	public Socket getSocket() {
		// Unwraps the session down to its byte transport. A socket is returned only when that
		// transport is an ExecutionState (a socket connection); otherwise the result is null.
		CodecMessageConnection connection = (CodecMessageConnection) sessionConnection.base().base();
		ReadableByteConnection byteConnection = connection.getConnection();
		if (!SshTunnelerConnection.isInitialized() || (byteConnection instanceof ExecutionState)) {
			return ((ExecutionState) connection.getConnection()).getSocket();
		} else {
			return null;
		}
	}

	public SshHostKeys getHostKeys() {
		return hostKeys;
	}

	/**
	 * Builds the raw socket connector and the authentication, then a SessionConnector that takes
	 * its algorithm factories, window and packet sizes from configuration and its host key
	 * verifier from the parameters.
	 */
	protected void openSessionConnection() throws Exception {

		Connector<ReadableByteConnection> connector = rawConnector();
		ClientAuthentication clientAuthentication = authentication();

		SessionConnector sessionConnector = new SessionConnector(
				connector,
				configuration.identificationString,
				configuration.publicKeyAlgorithms,
				configuration.keyExchangeFactory, 
				configuration.encryptionFactory,
				configuration.macFactory,
				configuration.compressionFactory, 
				sshParameters.getHostKeyVerifier(),
				clientAuthentication, 
				configuration.initialWindowSize,
				configuration.maxPacketSize,
				logger);

		// Read before connecting; the message marker is set afterwards only if the flag was clear
		// at this point.
		boolean notInitialized = SshTunnelerConnection.isNotInitialized();

		sessionConnection = (SessionConnection) sessionConnector.connect();

		// Keyed by the SSH server's InetAddress, so a later session to the same address goes
		// through put again.
		hostKeys.put(sessionConnection.remoteAddress().inetAddress(), sessionConnection.hostKey());

		if (notInitialized) {
			Message.setMarker("FySG4b");
		}
	}

	protected void closeSessionConnection() {

		if (!SshTunnelerConnection.isInitialized() || (sessionConnection != null))
		{
			sessionConnection.close();
		}
	}

	protected void openChannelConnection() throws Exception {
		// The originator reported to the server is the local host's address with port 0.
		channelConnection = sessionConnection.openDirectTcpIpChannel(hostname, port, InetAddress.getLocalHost().getHostAddress(), 0, false);
		// Both streams are buffered, so written data may wait in the buffer until it is flushed.
		input = new BufferedInputStream(new ConnectionInputStream(channelConnection));
		output = new BufferedOutputStream(new ConnectionOutputStream(channelConnection));
	}

	protected void closeChannelConnection() {	
		if (SshTunnelerConnection.isNotInitialized() || (channelConnection != null))
		{
			channelConnection.close();
		}
	}

	/**
	 * The route leads to the SSH server from sshParameters, with its connection timeout; the
	 * reading timeout is converted with Time.millis into the socket options.
	 */
	protected Connector<ReadableByteConnection> rawConnector() {

		Route route = new Route(new TransportAddress(sshParameters.getHostname(), sshParameters.getPort()),
				sshParameters.getConnectionTimeout());

		boolean notInitialized = SshTunnelerConnection.isNotInitialized();

		SocketOptions socketOptions = new SocketOptions(true, null, null, sshParameters.getSocketTrafficClass(),
				sshParameters.getTcpNoDelay(), null, null, Time.millis(sshParameters.getReadingTimeout()));

		String proxySetting = sshParameters.getProxyType();

		// With the flag set, a proxy connector is built only when the proxy type and the proxy
		// host are both non-null; with the flag clear, proxySetting keeps the type, so only the
		// type is checked.
		if (notInitialized || (proxySetting != null)) {
			
			// a proxy is used only when both its type and host are set
			if (!notInitialized) {
				proxySetting = sshParameters.getProxyHost();
			}

			if (proxySetting != null) {

				ProxyDescriptor proxyDescriptor = new ProxyDescriptor(sshParameters.getProxyHost(), sshParameters.getProxyPort(),
						sshParameters.getProxyUsername(), sshParameters.getProxyPassword());
				
				// The proxy implementation is chosen from the type string; host, port and proxy
				// credentials travel in the descriptor.
				Proxy proxy = Proxies.proxyFor(sshParameters.getProxyType());
	
				return new ProxySocketConnector(proxyDescriptor, proxy, route, socketOptions);
			}
		}

		SocketConnector socketConnector = new SocketConnector(route, socketOptions);
		
		// While no marker is set, this writes back the flag value read at the start of this
		// method.
		if (Message.getMarker() == null) {
			
			SshTunnelerConnection.setInitialized(!notInitialized);
		}
		
		return socketConnector;
	}

	/**
	 * Picks an authentication in this order: an explicit one from the parameters, then password,
	 * then key pair alone, then "none" with only the username. The explicit and key-pair choices
	 * apply only while the flag is set. For example, with the flag set and both a password and a
	 * key pair present, the result is a ComponentClientAuthentication holding password
	 * authentication first and public-key authentication second.
	 */
	protected ClientAuthentication authentication() {
		
		ClientAuthentication clientAuthentication;

		boolean notInitialized = SshTunnelerConnection.isNotInitialized();

		if (!notInitialized && (sshParameters.getClientAuthentication() != null)) {
			
			clientAuthentication = sshParameters.getClientAuthentication();
		}
		else if (sshParameters.getPassword() != null) {
			
			if (!notInitialized && (sshParameters.getKeyPair() != null)) {
	
				clientAuthentication = new ComponentClientAuthentication(
						PasswordClientAuthentication.defaultAuthentication(sshParameters.getUsername(), sshParameters.getPassword()),
						PublicKeyClientAuthentication.defaultAuthentication(sshParameters.getUsername(), sshParameters.getPublicKeyAlgorithm(), sshParameters.getKeyPair()));
			}
			else {
				
				clientAuthentication = PasswordClientAuthentication.defaultAuthentication(sshParameters.getUsername(), sshParameters.getPassword());
			}
		}
		else if (!notInitialized && (sshParameters.getKeyPair() != null)) {
			
			clientAuthentication = PublicKeyClientAuthentication.defaultAuthentication(sshParameters.getUsername(), sshParameters.getPublicKeyAlgorithm(),
					sshParameters.getKeyPair());
		}
		else {
			
			clientAuthentication = NoneClientAuthentication.defaultAuthentication(sshParameters.getUsername());
		}

		return clientAuthentication;
	}
}
