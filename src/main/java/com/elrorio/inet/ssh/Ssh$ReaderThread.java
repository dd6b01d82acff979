package com.elrorio.inet.ssh;

import com.elrorio.util.Preconditions;

import java.io.Reader;

/**
 * Internal daemon thread used to receive data via SSH.
 * 
 * Characters are read from the given Reader in the event loop
 * of the thread, and each one is passed on as an
 * SshDataReceivedEvent. No data is returned to a calling entity
 * outside of this thread and all behavior must be implemented
 * through an SshListener. When reading ends and the owner is
 * still connected, a disconnect is reported.
 */
public class Ssh$ReaderThread extends Thread {
    private final static String THREAD_NAME = "";
    protected final Reader reader;
    final Ssh owner;
	/**
	 * Class constructor. Creates a new thread reader to parse data
	 * using given Reader.
	 * 
	 * @param owner The Ssh instance issuing this thread.
	 * @param reader Reader to draw data from.
	 */
    protected Ssh$ReaderThread(Ssh owner, Reader reader) {
        super(THREAD_NAME);
        this.owner = owner;
        setDaemon(true);
        Preconditions.checkNotNull(reader);
        this.reader = reader;
    }

    /**
     * Reader event loop. All of the data processing takes 
     * place in this method.
     */
    @Override
    public void run() {
        try {
            while (true) {
                final int intData = reader.read();
                if (intData == -1) { break; }
    			final char charData = (char)intData; 
                owner.raiseEvent(new SshDataReceivedEvent(owner, charData));
            }
        }
        catch(Exception e) {
            processError(e);
        }
        finally {
        	if (owner.isConnected()) {
            	owner.disconnectDetected = true;
        		owner.raiseDisconnectedEvent();
        	}
		}
    }

    /**
     * Method to process errors thrown within the event loop. This
     * method relays the error to the owning Ssh instance for 
     * processing while that instance is still connected.
     * 
     * @param e Exception to process.
     */
    protected void processError(final Exception e) {
        if (!owner.isConnected()) { return; }
        owner.logError(e);
    }
}
