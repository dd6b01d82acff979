/*
 * Sends channel data without ever waiting. Bytes the remote window cannot take yet are queued,
 * with separate queues for ordinary and extended data. adjustWindow then sends as much of each
 * queue as the grown window allows. One lock guards both queues so that write, adjustWindow and
 * drainTo don't interleave.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.stream.ByteQueue;
import com.elrorio.util.i.connection.Connection$ConnectionException;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Channel$NonBlockingWriter implements Channel$Writer {
    
    public Channel$NonBlockingWriter(Channel channel) {
        this.channel = channel;
        this.dataQueue = new ByteQueue(2 * channel.remoteMaxPacketSize);
        this.extendedDataQueue = new ByteQueue(2 * channel.remoteMaxPacketSize);
        this.lock = new ReentrantLock();
    }
    
    public int write(byte[] buffer, int offset, int length, boolean extendedData) throws Connection$ConnectionException {
        Message[] messages = Channel.getPendingMessages();
        lock.lock();
        try {
            int sizeToWrite = channel.nextDataPacketSize(length);
            ByteQueue queueToWrite = extendedData ? extendedDataQueue : dataQueue;
            if (messages != null)
                return sizeToWrite;
            // Sends directly only when nothing is queued for this stream, so later bytes never
            // overtake queued ones. It may send just a prefix: with a window of 100000 and
            // remoteMaxPacketSize 32768, a length of 50000 sends 32768 and returns that.
            if (sizeToWrite > 0 && queueToWrite.isEmpty()) {
                channel.sendData(buffer, offset, sizeToWrite, extendedData);
                return sizeToWrite;
            }
            // Otherwise queues all length bytes and reports them all taken, so the caller's write
            // loop ends at once.
            queueToWrite.write(buffer, offset, length);
            return length;
        } finally {
            lock.unlock();
        }
    }
    
    public void adjustWindow(long bytesToAdd) {
        lock.lock();
        try {
            channel.remoteWindow.increase(bytesToAdd);
            flushQueue(dataQueue);
            flushQueue(extendedDataQueue);
        } finally {
            lock.unlock();
        }
    }
    
    public void close() {}
    
    // hands the bytes still queued on to the writer that takes this one's place
    void drainTo(Channel$Writer next) {
        lock.lock();
        try {
            for (ByteQueue queue : new ByteQueue[] {dataQueue, extendedDataQueue}) {
                // Each pass hands the whole queue to next and discards what it accepted, stopping
                // once the channel is closed.
                while (!queue.isEmpty() && !channel.closed())
                    queue.discard(next.write(queue.getBuffer(), 0, queue.size(), queue == extendedDataQueue));
            }
        } catch (Exception e) {
            channel.logErrorSendingMessage(e);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Sends the queue from its start in packets sized by nextDataPacketSize until it empties or
     * the window runs out. It then discards just the bytes sent, so the rest waits for the next
     * window adjust.
     */
    private void flushQueue(ByteQueue byteQueue) {
        Message[] messages = Channel.getPendingMessages();
        try {
            int written = 0;
            int queueSize = byteQueue.size();
            while (queueSize > 0) {
                int sizeToWrite = channel.nextDataPacketSize(queueSize);
                if (sizeToWrite <= 0)
                    break;
                channel.sendData(byteQueue.getBuffer(), written, sizeToWrite, byteQueue == extendedDataQueue);
                written += sizeToWrite;
                queueSize -= sizeToWrite;
                if (messages != null)
                    break;
            }
            byteQueue.discard(written);
        } catch (Exception e) {
            channel.logErrorSendingMessage(e);
        }
    }
    
    final Channel channel;
    
    private final ByteQueue dataQueue;
    private final ByteQueue extendedDataQueue;
    private final Lock lock;
}
