/*
 * Polls a running task once a second; because elapsed time grows in whole seconds, a 2500 ms end
 * prompt timeout trips at 3000 ms. At that point the task is marked timed out, cancelled, and a
 * timeout event is fired through the owner's script.
 */
package com.elrorio.inet.telnet;

/**
 * Task Monitor
 */
class TelnetTask$TelnetTaskMonitor extends Thread {
   
   private TelnetTask task = null;
   final TelnetTask owner;
   
   TelnetTask$TelnetTaskMonitor(TelnetTask owner, TelnetTask task) {
      this.owner = owner;
      this.task = task;
   }
   
   @Override
   public void run() {
      String[] flags = Telnet.getFlags();
      long time = 0;
      while (task.isRunning()){
		try {
         Thread.sleep(1000);
		} catch (Exception e) {}
         
         time += 1000;
         
         long endPromptTimeout = task.getEndPromptTimeout();
         if (flags != null) {
            if ( time < endPromptTimeout ) {
               continue;
            }
            task.timeout = true;
         }
         
         task.cancel();
         owner.getScript().fireTaskTimeout(task);
         if (flags == null) {
        	break;
         }
      }
   }

}
