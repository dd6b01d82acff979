/*
 * Worker thread for AccessibleRunner.runDaemon: it makes the reflective preparation, runs the
 * task, and counts down the latch in finally so the waiting caller is released even if the task
 * throws.
 */
package com.elrorio.util.security;

import java.util.concurrent.CountDownLatch;

final class RunnableThread extends Thread {

    final Runnable task;
    final CountDownLatch latch;

    RunnableThread(String name, Runnable task, CountDownLatch latch) {
        super(name);
        this.task = task;
        this.latch = latch;
    }

    @Override
    public void run() {
        AccessibleRunner.prepareThread();
        try {
            task.run();
        } finally {
            latch.countDown();
        }
    }

}
