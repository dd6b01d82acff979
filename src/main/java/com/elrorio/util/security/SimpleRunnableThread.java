/*
 * Worker thread for DaemonRunner.runWorkerDaemon: it runs the task with no preparation and counts
 * down the latch in finally, so the waiting caller is released even if the task throws.
 */
package com.elrorio.util.security;

import java.util.concurrent.CountDownLatch;

final class SimpleRunnableThread extends Thread {
    
    final Runnable task;
    final CountDownLatch latch;
    
    SimpleRunnableThread(String name, Runnable task, CountDownLatch latch) {
        super(name);
        this.task = task;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            latch.countDown();
        }
    }

}
