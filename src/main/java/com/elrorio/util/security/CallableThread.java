/*
 * Worker thread for AccessibleRunner.callDaemon: it makes the reflective preparation, runs the
 * callable, stores its value or Exception in the shared references, and counts down the latch in
 * finally so the waiting caller wakes. An Error isn't caught, so the caller then sees no exception
 * and a null result.
 */
package com.elrorio.util.security;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

final class CallableThread extends Thread {

    /**
     * Raw types, so the stored value isn't type-checked here and the caller's cast happens on
     * read.
     */
    final Callable task;
    final AtomicReference result;
    final AtomicReference error;
    final CountDownLatch latch;

    CallableThread(String name,
                   Callable task,
                   AtomicReference result,
                   AtomicReference error,
                   CountDownLatch latch) {
        super(name);
        this.task = task;
        this.result = result;
        this.error = error;
        this.latch = latch;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        AccessibleRunner.prepareThread();
        try {
            result.set(task.call());
        } catch (Exception e) {
            error.set(e);
        } finally {
            latch.countDown();
        }
    }

}
