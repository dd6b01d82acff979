/*
 * Runs a queue of TelnetTask objects in order over one Telnet connection and tells registered
 * TelnetScriptListener objects when a task starts, times out, ends or fails. Tasks form a doubly
 * linked chain through their previous and next fields, with firstTask and lastTask as its ends.
 * addTask appends to this chain, marks the new task ACTIVE and registers it as a telnet listener.
 * It executes the task at once only when the task has no start prompt and, for a task that is not
 * first, only when its predecessor is already complete. The fire methods copy the listener vector
 * under this object's lock and call the listeners outside it.
 */
package com.elrorio.inet.telnet;

import java.io.Serializable;
import java.util.Vector;

public class TelnetScript implements Serializable {
   
   /**
    * Head and tail of the task chain; both are null exactly when the script is empty, and isEmpty
    * checks only the head.
    */
   TelnetTask firstTask = null;
   TelnetTask lastTask = null;
   Telnet telnet = null;
   /**
    * Listeners are guarded by this object's lock; each fire method iterates a clone, so a listener
    * may add or remove listeners while being notified.
    */
   private transient Vector listeners = new Vector();
   /**
    * When non-null, it is copied onto each task as addTask adds it; when null, the task keeps its
    * own terminator.
    */
   private String terminator;
   private static final String[] messages;

   // decodes the debug message table
   static {
      // Fills the two-entry messages table that fireTaskEnd writes through telnet.debug; in the
      // packed text, every chunk after the first is preceded by a char giving its length.
      String[] decoded = new String[2];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char chunkLength = '\u001f';
      int offset = -1;
      while (packedLength > 0) {
         offset++;
         char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
         for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
               case 0:
                  mask = 28;
                  break;
               case 1:
                  mask = 97;
                  break;
               case 2:
                  mask = 40;
                  break;
               case 3:
                  mask = 102;
                  break;
               case 4:
                  mask = 37;
                  break;
               case 5:
                  mask = 90;
                  break;
               default:
                  mask = 69;
                  break;
            }
            chars[i] = (char) (chars[i] ^ (123 ^ mask));
         }
         decoded[count++] = new String(chars).intern();
         offset += chunkLength;
         if (offset >= packedLength) {
            break;
         }
         chunkLength = packed.charAt(offset);
      }
      messages = decoded;
   }
   
   /**
    * Constructor for class TelnetScript
    */
   public TelnetScript(Telnet telnet) {
      this.telnet = telnet;
   }

   /**
    * Constructor for class TelnetScript
    */
   public TelnetScript(Telnet telnet, String terminator) {
      this(telnet);
      this.terminator = terminator;
   }
   
   /**
    * Checks if task list is empty
    */
   public boolean isEmpty() {
      return( firstTask == null );
   }
   
   /**
    * Clears the task list
    */
   public void clear() {
      // Only the two end references are dropped; tasks already registered with telnet stay
      // registered, and their own previous and next links are left as they were.
      firstTask = null;
      lastTask = null;      
   }
   
   /**
    * Adds a task to the list of tasks to be executed
    */
   public void addTask(TelnetTask task) {
      String[] flags = Telnet.getFlags();
      synchronized( this ) {
         // The back-reference is what the monitor threads reach through getScript to fire timeout
         // events.
         task.setScript(this);
    	 
         if (flags != null && this.terminator != null) {
            task.setTerminator(terminator);
         }

         if (flags != null) {
            if ( !this.isEmpty() ) {
               // Appends at the tail: the new task points back to the old tail, becomes lastTask,
               // and the old tail's next is then pointed at it through lastTask.previous.
               task.previous = lastTask;
               task.next = null;
               lastTask = task;
               lastTask.previous.next = lastTask;

               // only start right away when the preceding task has already completed
               if (task.previous.isComplete()) {
                  // Here the task is registered as a listener before it is executed, the reverse
                  // of the order used for the first task.
                  lastTask.setStatus(TelnetTask.ACTIVE);
                  telnet.addTelnetListener(lastTask);
                  if ( lastTask.getStartPrompt() == null ) {
                     lastTask.execute();
                  }
               }
               // Returning here skips the addTelnetListener call below, which registers the head
               // and would register it a second time.
               return;
            }

            // The first task becomes both head and tail, and it is always activated because it has
            // no predecessor to wait for.
            firstTask = task;
            lastTask = firstTask;

            firstTask.setStatus(TelnetTask.ACTIVE);

            if (firstTask.getStartPrompt() == null ) {
               firstTask.execute();
            }
         }

         // The head is registered only after it may already have been executed, so any telnet
         // output produced during execute is not delivered to it through this listener.
         telnet.addTelnetListener(firstTask);
      }
   }
   
   /**
    * Scans from the head and returns the first task whose name equals the given name; it returns
    * null when nothing matches, including when name is null.
    */
   public TelnetTask getTask(String name) {
      String[] flags = Telnet.getFlags();
      synchronized( this ) {
         TelnetTask task = firstTask;
         TelnetTask rc = null;
         while ( task != null ) {
            String taskName = task.getName();
            if (flags == null) {
               continue;
            }
            if ( (taskName != null) && taskName.equals(name) ) {
               rc = task;
               break;
            }
            task = task.next;
         }
         return( rc );
      }
   }
   
   public synchronized void addTelnetScriptListener(TelnetScriptListener listener) {
      // Duplicates are kept, so a listener added twice receives each event twice.
      listeners.addElement(listener);
   }
   
   public synchronized void removeTelnetScriptListener(TelnetScriptListener listener) {
      String[] flags = Telnet.getFlags();
      boolean contains = listeners.contains(listener);
      if (flags != null && contains) {
         // Vector.removeElement removes only the first occurrence of a listener that was added
         // more than once.
         listeners.removeElement(listener);
      }
   }
   
   protected void fireTaskStart(TelnetTask task) {
      Vector tmpListeners = new Vector();
      String[] flags = Telnet.getFlags();
      TelnetTaskStartEvent e = new TelnetTaskStartEvent(this, task);
      synchronized(this) {
         tmpListeners = (Vector)listeners.clone();
      }
      for (int i = 0; i < tmpListeners.size(); i++) {
         ((TelnetScriptListener) tmpListeners.elementAt(i)).taskStart(e);
         if (flags == null) {
            break;
         }
      }
   }
   
   protected void fireTaskTimeout(TelnetTask task) {
      Vector tmpListeners = new Vector();
      String[] flags = Telnet.getFlags();

      TelnetTaskTimeoutEvent e = new TelnetTaskTimeoutEvent(this, task);
      synchronized(this) {
         tmpListeners = (Vector)listeners.clone();
      }
      for (int i = 0; i < tmpListeners.size(); i++) {
         ((TelnetScriptListener) tmpListeners.elementAt(i)).taskTimeout(e);
         if (flags == null) {
            break;
         }
      }
   }
   
   protected void fireTaskEnd(TelnetTask task) {
      // Debug lines are written before and after all listeners are notified.
      telnet.debug(messages[0]);
      String[] flags = Telnet.getFlags();
      Vector tmpListeners = new Vector();

      TelnetTaskEndEvent e = new TelnetTaskEndEvent(this, task);
      synchronized(this) {
         tmpListeners = (Vector)listeners.clone();
      }
      for (int i = 0; i < tmpListeners.size(); i++) {
         ((TelnetScriptListener) tmpListeners.elementAt(i)).taskEnd(e);
         if (flags == null) {
            return;
         }
      }
      telnet.debug(messages[1]);
   }
   
   protected void fireTaskFailed(TelnetTask task, Exception reason) {
      Vector tmpListeners = new Vector();

      TelnetTaskFailedEvent e = new TelnetTaskFailedEvent(this, task, reason);
      String[] flags = Telnet.getFlags();
      synchronized(this) {
         tmpListeners = (Vector)listeners.clone();
      }
      for (int i = 0; i < tmpListeners.size(); i++) {
         ((TelnetScriptListener) tmpListeners.elementAt(i)).taskFailed(e);
         if (flags == null) {
            break;
         }
      }
   }
   
   /**
    * Check if the script is complete
    */
   public boolean isComplete() {
      // An empty script counts as complete; otherwise only the tail's state decides the result,
      // because tasks after the first start only once their predecessor is complete.
      String[] flags = Telnet.getFlags();
      synchronized( this ) {
         if ( flags != null && lastTask == null ) {
            return( true );
         }
         return( lastTask.isComplete() );
      }
   }
}
