/*
 * Listens on a local port and, for each accepted socket, starts an SshTunnelerConnection thread
 * that forwards it through SSH to hostname:remotePort. Live connections are kept in a list, and
 * each one removes itself through the serviceEnded callback. start blocks in the accept loop while
 * running is set. stop, called from another thread, disconnects the listed connections and closes
 * the server socket, which makes the blocked accept throw.
 */
package com.elrorio.inet.ipclientssh;

import com.elrorio.inet.ssh.util.SshParameters;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

public class SshTunneler implements SshTunnelerConnection.SshServiceEndListener {
	
	private int localPort;
	
	private SshParameters sshParameters;
	
	private String hostname;
	
	private int remotePort;
	
	/**
	 * Volatile so that a stop() on another thread is seen by the accept loop.
	 */
	private volatile boolean running = false;

	/**
	 * A Vector, so adds from the accept loop and removes from connection threads are each
	 * synchronized.
	 */
	private Vector connections = new Vector();
	
	private ServerSocket serverSocket = null;
	
	public SshTunneler(int localPort, SshParameters sshParameters, String hostname, int remotePort) {
		
		this.localPort = localPort;
		this.sshParameters = sshParameters;
		this.hostname = hostname;
		this.remotePort = remotePort;
	}

	public void start() throws Exception {
		
		running = true;
		
		acceptConnections();
	}
	
	private void acceptConnections() throws Exception {
		
		serverSocket = new ServerSocket(localPort);
		
		// With the flag clear, the first SocketException ends the loop; with it set, the loop goes
		// on while running is true.
		boolean accepted = SshTunnelerConnection.isInitialized();
		
		while (running) {
			
			try {
				
				Socket socket = serverSocket.accept();
				SshTunnelerConnection connection = new SshTunnelerConnection(socket, sshParameters, hostname, remotePort);
				connection.addServiceEndedListener(this);
				connections.add(connection);
				connection.start();
			}
			catch (SocketException e) {
				
				System.out.println(e.getMessage());
				
				if (!accepted) {
					
					break;
				}
			}
		}
	}
	
	public void stop() throws Exception {
		
		running = false;
		
		boolean notInitialized = SshTunnelerConnection.isNotInitialized();
		
		SshTunnelerConnection connection;
		
		// A snapshot is used because serviceEnded removes entries from the Vector while
		// connections disconnect.
		Object[] snapshot = connections.toArray();
		
		for (int i = 0; snapshot.length > i; i++) {
			
			connection = (SshTunnelerConnection) snapshot[i];
			
			try {

				connection.disconnect();
			}
			catch (Exception e) {
				
				// When a disconnect fails, the server socket is closed before the exception
				// propagates, and the remaining connections are left untouched.
				serverSocket.close();
				throw passException(e);
			}
			
			// With the flag clear, only the first connection is disconnected and the server socket
			// stays open.
			if (notInitialized) {
				
				return;
			}
		}
		
		serverSocket.close();
	}
	
	@Override
	public void serviceEnded(SshTunnelerConnection.SshTunnelerEvent event) {
		
		SshTunnelerConnection connection = event.getSource();
		connections.remove(connection);
	}
	
	private static Exception passException(Exception e) {
		return e;
	}

}
