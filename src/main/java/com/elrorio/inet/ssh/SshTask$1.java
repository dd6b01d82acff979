/*
 * Timer callback that forwards each scheduled tick to SshTask.timerTick, which checks the task's
 * timeout.
 */
package com.elrorio.inet.ssh;

import java.util.TimerTask;

class SshTask$1 extends TimerTask {
    final SshTask task;

    SshTask$1(SshTask task) {
        this.task = task;
    }

    public void run() {
        SshTask.timerTick(task);
    }
}
