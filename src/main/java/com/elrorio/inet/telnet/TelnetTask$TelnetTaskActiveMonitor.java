/*
 * Polls an active task once a second and adds up the elapsed time. When the elapsed time reaches
 * the task's end prompt timeout, it marks the task as timed out, cancels it and fires a timeout
 * event through the owner's script.
 */
package com.elrorio.inet.telnet;

/**
 * Task Monitor
 */
class TelnetTask$TelnetTaskActiveMonitor extends Thread {
   
   private TelnetTask task = null;
   final TelnetTask owner;
   
   TelnetTask$TelnetTaskActiveMonitor(TelnetTask owner, TelnetTask task) {
      this.owner = owner;
      this.task = task;
   }
   
   @Override
   public void run() {
      String[] flags = Telnet.getFlags();
      long time = 0;

      while (task != null && task.isActive()){
      	try {
         Thread.sleep(1000);
      	}catch (Exception e) {}
         
         time += 1000;
         
         long endPromptTimeout = task.getEndPromptTimeout();
         if (flags != null && time < endPromptTimeout) {
            continue;
         }
         try {
            if (flags != null) {
               task.timeout = true;
            }
            task.cancel();
            owner.getScript().fireTaskTimeout(task);
            continue;
         }catch (NullPointerException e) {}
         if (flags == null) {
         	return;
         }
      }
   }

}
