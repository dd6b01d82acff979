/*
 * Worker thread for DaemonRunner.callWorkerDaemon: it runs the callable, stores its value or
 * Exception in the shared references, and counts down the latch in finally so the caller wakes.
 * The constructor also touches shared state on RequestMessage and Message before the thread
 * starts. No reflective preparation is made.
 */
package com.elrorio.util.security;

import com.elrorio.inet.http.protocol.messages.RequestMessage;
import com.elrorio.inet.ssh.protocol.messages.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

final class SimpleCallableThread extends Thread {
    
    final Callable task;
    final AtomicReference result;
    final AtomicReference error;
    final CountDownLatch latch;
    
    SimpleCallableThread(String name,
                         Callable task,
                         AtomicReference result,
                         AtomicReference error,
                         CountDownLatch latch) {
        super(name);
        this.task = task;
        this.result = result;
        // The returned flag is discarded.
        RequestMessage.getFlag();
        this.error = error;
        this.latch = latch;
        // When Message reports no marker, construction sets RequestMessage's flag, so creating
        // this thread changes state that other code reads later.
        if (Message.getMarker() == null) {
            RequestMessage.setFlag(
                    ""
            );
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // An Error escapes the catch, leaving both references unset while the latch still counts
        // down.
        try {
            result.set(task.call());
        } catch (Exception e) {
            error.set(e);
        } finally {
            latch.countDown();
        }
    }
    
}
