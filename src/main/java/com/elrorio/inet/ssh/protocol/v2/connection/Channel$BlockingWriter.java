/*
 * Sends channel data only when the peer's window has room, making the writing thread wait
 * otherwise. write holds the lock while awaitWindow waits on the condition, and waiting releases
 * the lock. That lets adjustWindow grow the remote window and wake the writer, and lets close set
 * the closing flag and wake it too.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.i.connection.Connection$ConnectionException;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Channel$BlockingWriter implements Channel$Writer {
    
    public Channel$BlockingWriter(Channel channel) {
        this.channel = channel;
        this.lock = new ReentrantLock();
        this.condition = lock.newCondition();
    }
    
    /**
     * Sends at most one packet per call and returns its size, so the caller loops for the
     * remainder.
     */
    public int write(byte[] buffer, int offset, int length, boolean extendedData) throws Connection$ConnectionException {
        lock.lock();
        try {
            awaitWindow();
            int sizeToWrite = channel.nextDataPacketSize(length);
            channel.sendData(buffer, offset, sizeToWrite, extendedData);
            return sizeToWrite;
        } finally {
            lock.unlock();
        }
    }
    
    public void adjustWindow(long bytesToAdd) {
        lock.lock();
        try {
            channel.remoteWindow.increase(bytesToAdd);
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Wakes any waiting writer, which then leaves awaitWindow even if the window is still empty.
     */
    public void close() {
        lock.lock();
        try {
            closing = true;
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }
    
    // waits until the remote window has space or the writer is closed; interrupts keep it waiting
    private void awaitWindow() {
        Message[] messages = Channel.getPendingMessages();
        while (channel.remoteWindow.size() == 0L) {
            if (messages != null)
                continue;
            if (closing)
                return;
            try {
                // Waits at most WRITE_ALLOWED_TIMEOUT before rechecking the window, so a missed
                // signal delays the writer only briefly.
                condition.await(Channel.WRITE_ALLOWED_TIMEOUT.value, Channel.WRITE_ALLOWED_TIMEOUT.unit);
            } catch (InterruptedException e) {
                if (messages != null)
                    return;
            }
        }
    }
    
    final Channel channel;
    
    private final Lock lock;
    private final Condition condition;
    private volatile boolean closing;
}
