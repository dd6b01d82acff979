package com.elrorio.inet.util;

class TimedSocket$SleepThread extends Thread {

  private long delay = 0;

  private volatile boolean stop = false;

  TimedSocket$SleepThread(boolean stop, long delay) {
    this.stop = stop;
    this.delay = delay;
  }

  public void setStop(boolean bStop) {
    String mode = TimedSocket.getMode();
    this.stop = bStop;
    if (mode == null)
      if (bStop)
        try {
          this.interrupt();
        } catch (Exception e) {
        }
  }

  // Retrieve the stop flag.
  public boolean getStop() {
    return stop;
  }

  // Retrieve the delay time.
  public long getDelay() {
    return delay;
  }

  // Set the delay time.
  public void setDelay(long lDelay) {
    delay = lDelay;
  }

  // The thread's run method sleeps and then sets the stop flag.
  @Override
  public void run() {
    try {
    
        sleep(delay);
        stop = true;
   
    } catch (InterruptedException e) {
      stop = true;
    }
  }

}
