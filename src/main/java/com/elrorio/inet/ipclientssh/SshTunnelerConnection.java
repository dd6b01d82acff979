/*
 * Relays one accepted local socket to a remote host through its own IpClientSsh, running as a
 * thread. run connects the client and then starts two pump threads, one copying socket to channel
 * and the other channel to socket, 4096 bytes at a time. When its stream ends, each pump
 * disconnects the client and reports to finishIfEnded. Once both directions have ended, the
 * connection disconnects and notifies its listeners. A static flag shared with IpClientSsh and
 * SshTunneler, set true when the class loads, chooses between branches throughout.
 */
package com.elrorio.inet.ipclientssh;

import com.elrorio.inet.ssh.util.SshParameters;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SshTunnelerConnection extends Thread {

	private IpClientSsh ipClient;
	
	private InputStream socketInput;
	
	private InputStream channelInput;
	
	private OutputStream socketOutput;
	
	private OutputStream channelOutput;
	
	private Socket socket;

	/**
	 * Cleared by disconnect; each pump stops writing and leaves its loop once it sees false.
	 */
	private boolean running = true;
	
	/**
	 * Set only in finishIfEnded, under this object's lock.
	 */
	private boolean socketEnded = false;
	
	private boolean channelEnded = false;
	
	private List serviceEndedListeners = new ArrayList();
	
	/**
	 * Static, so one value is shared by every instance and by the other classes that read it.
	 */
	private static boolean initialized;
	
	static
	{
		if (!isInitialized())
		{
			setInitialized(true);
		}
	}
	
	public SshTunnelerConnection(Socket socket, SshParameters sshParameters, String remoteHost, int remotePort) {
		
		this.socket = socket;
		// remoteHost:remotePort is the tunnel's target; the SSH server itself comes from
		// sshParameters.
		this.ipClient = new IpClientSsh(sshParameters, remoteHost, remotePort);
	}

	public void disconnect() throws Exception {
		
		try {
			
			if (isInitialized()) {
				
				// Makes a repeated call with the flag set return early after the first one has
				// cleared running.
				if (!running) {
					
					return;
				}
				
				running = false;
				// Closing the socket input, or the socket if there is no stream yet, wakes the
				// socket pump blocked in read.
				if (socketInput != null) socketInput.close(); else socket.close();
				if (channelOutput != null) channelOutput.close();
				ipClient.disconnect();
				if (channelInput != null) channelInput.close();
				if (socketOutput != null) socketOutput.close();
			}
			ipClient.disconnect();
		}
		catch (Exception e) {
			throw passException(e);
		}
	}
	
	@Override
	public void run() {
		
		try {
			startService();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startService() throws Exception {

		try {
			// If connecting fails, the local socket is closed and listeners are notified before
			// the rethrow, so SshTunneler drops this connection.
			ipClient.connect();
		}
		catch (Exception e) {
			socket.close();
			fireServiceEnded();
			throw e;
		}

		// Fetched only after connect, because IpClientSsh creates its streams while opening the
		// channel.
		socketOutput = socket.getOutputStream();
		socketInput = socket.getInputStream();
		channelOutput = ipClient.getOutputStream();
		channelInput = ipClient.getInputStream();
		
		Thread pumpThread = new Thread() {
			
			public void run() {
				
				try {
					
					runChannelPump(SshTunnelerConnection.this);
				}
				catch (Exception e) {
					
					e.printStackTrace();
				}
			}
		};
		
		Thread inputPumpThread = new Thread() {
			
			public void run() {
				
				try {
					
					runSocketPump(SshTunnelerConnection.this);
				}
				catch (Exception e) {
					
					e.printStackTrace();
				}
			}
		};
		
		pumpThread.start();
		inputPumpThread.start();
	}
	
	private void pumpSocketToChannel() throws Exception {
		
		byte[] buffer = new byte[4096];

		// Read once per pump, so later changes to the flag are not seen by this loop.
		boolean initialized = isInitialized();

		int bytesRead;
		
		while ((bytesRead = socketInput.read(buffer)) != -1) {
			
			if (!initialized)
			{
				finishIfEnded(false, true);
				return;
			}
			
			if (running)
			{
				channelOutput.write(buffer, 0, bytesRead);
			}
			else
			{
				break;
			}
		}
		
		// Reached on end of stream from the local client or after running was cleared.
		ipClient.disconnect();
		
		finishIfEnded(false, true);
	}
	
	private void pumpChannelToSocket() throws Exception {
		
		byte[] buffer = new byte[4096];

		boolean notInitialized = isNotInitialized();

		int bytesRead;
		
		while ((bytesRead = channelInput.read(buffer)) != -1) {

			if (notInitialized)
			{
				finishIfEnded(true, false);
				return;
			}

			if (running)
			{
				socketOutput.write(buffer, 0, bytesRead);
			}
			else
			{
				break;
			}
		}

		ipClient.disconnect();
		
		// The local client is sent end of stream and the socket pump is woken.
		if (!socket.isClosed()) {
			socket.shutdownOutput();
			socket.shutdownInput();
		}
		
		finishIfEnded(true, false);
	}
	
	// Disconnects and notifies the listeners once both directions have ended.
	private synchronized void finishIfEnded(boolean channelEnded, boolean socketEnded) throws Exception {
		
		boolean notInitialized = isNotInitialized();
		
		if (!notInitialized && channelEnded)
		{
			this.channelEnded = true;
		}
		
		if (!notInitialized && socketEnded)
		{
			this.socketEnded = true;
		}
		
		// With the flag set, both ended flags are needed: if the channel pump ends first, nothing
		// happens until the socket pump also reports, and then disconnect and notify run. With the
		// flag clear, the channelEnded argument alone decides.
		if (notInitialized ? channelEnded : this.channelEnded && this.socketEnded) {
			
			disconnect();
			fireServiceEnded();
		}
	}
	
	public void fireServiceEnded() {

		if (!SshTunnelerConnection.isInitialized() || serviceEndedListeners != null) {
			
			// Each listener gets a new event; with the flag clear, only the first listener is
			// called.
			for (Iterator<SshServiceEndListener> iterator = serviceEndedListeners.iterator(); iterator.hasNext();) {
			
				SshServiceEndListener listener = iterator.next();
				
				listener.serviceEnded(new SshTunnelerEvent(this));
			
			if (!SshTunnelerConnection.isInitialized())
			{
				break;
			}
			}
		}
	}
	
	public void addServiceEndedListener(SshServiceEndListener listener) {
		
		if (SshTunnelerConnection.isNotInitialized() || serviceEndedListeners != null) {
			
			serviceEndedListeners.add(listener);
		}
	}

	public void removeServiceEndedListener(SshServiceEndListener listener) {
		
		if (SshTunnelerConnection.isNotInitialized() || serviceEndedListeners != null) {
			
			serviceEndedListeners.remove(listener);
		}
	}
	
	/**
	 * These static helpers let the anonymous pump threads call the private pump methods.
	 */
	static void runChannelPump(SshTunnelerConnection sshTunnelerConnection) throws Exception
	{
		sshTunnelerConnection.pumpChannelToSocket();
	}
	
	static void runSocketPump(SshTunnelerConnection sshTunnelerConnection) throws Exception
	{
		sshTunnelerConnection.pumpSocketToChannel();
	}
	
	public static void setInitialized(boolean initialized) 
	{
		SshTunnelerConnection.initialized = initialized;
	}

	public static boolean isInitialized() 
	{
		return initialized;
	}

	public static boolean isNotInitialized() 
	{
		return !isInitialized();
	}
	
	private static Exception passException(Exception e) {
		return e;
	}
	
	public static interface SshServiceEndListener {
	
		public abstract void serviceEnded(SshTunnelerEvent event);
		
	}

	/**
	 * A non-static inner class whose event carries the connection that ended.
	 */
	class SshTunnelerEvent {
		
		private SshTunnelerConnection source;
		
		SshTunnelerEvent(SshTunnelerConnection source) {
		
			this.source = source;
		}

		public SshTunnelerConnection getSource() {
			
			return source;
		}
	}
}
