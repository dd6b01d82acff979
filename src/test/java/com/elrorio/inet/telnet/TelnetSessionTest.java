package com.elrorio.inet.telnet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/**
 * The Telnet job as SshTelnetClient drives TelnetSession, and a task of a TelnetScript timing out.
 */
class TelnetSessionTest {

  /** Telnet opens its socket with TimedSocket, which reads a system property under a lost (empty) key. */
  @Test
  void connectStopsAtTheSocketOnALostString() {
    TelnetSession session = new TelnetSession("localhost");
    session.setCommandTerminator("");
    session.setDebug(false);
    session.setDebugStream(new PrintStream(OutputStream.nullOutputStream()));
    TelnetException e = assertThrows(TelnetException.class, () -> session.connect("user", "secret", 5000));
    assertInstanceOf(IllegalArgumentException.class, e.getCause());
  }

  /** A bulk read at the end of the stream gives -1, as Telnet's reader loops until it. */
  @Test
  void bulkReadAtEndOfStreamGivesMinusOne() throws Exception {
    TelnetInputStream in = new TelnetInputStream(null, new ByteArrayInputStream(new byte[] {'a'}));
    byte[] buffer = new byte[4];
    assertEquals(1, in.read(buffer));
    assertEquals(-1, in.read(buffer));
  }

  /** A delimiter ends a line or a block only where its characters stand together, and the block keeps what it read. */
  @Test
  void lineAndBlockEndAtAWholeDelimiter() throws Exception {
    assertEquals("axbab", new TelnetInputStream(null, new ByteArrayInputStream("axb\nab".getBytes())).readLine(new String[] {"ab"}));
    assertEquals("axbab", new TelnetInputStream(null, new ByteArrayInputStream("axbabc".getBytes())).readBlock(new String[] {"ab"}));
  }

  /** Data byte 255 is doubled so the peer does not take it for a command. */
  @Test
  void dataByte255IsSentDoubled() throws Exception {
    ByteArrayOutputStream sent = new ByteArrayOutputStream();
    new TelnetOutputStream(sent).write(new byte[] {'a', (byte) 255});
    assertArrayEquals(new byte[] {'a', (byte) 255, (byte) 255}, sent.toByteArray());
  }

  /** The same text received by two sessions reaches each with its own session as the source. */
  @Test
  void receivedTextEventCarriesItsOwnSource() {
    Object first = new Object();
    Object second = new Object();
    assertEquals(first, TelnetDataReceivedFactory.getDataReceivedEvent(first, "$ ").getSource());
    assertEquals(second, TelnetDataReceivedFactory.getDataReceivedEvent(second, "$ ").getSource());
  }

  /** Data that never ends with the start prompt, fed as Telnet's reader feeds it: the monitor times the task out. */
  @Test
  void taskTimesOutWhenThePromptNeverComes() throws Exception {
    Telnet telnet = new Telnet("localhost", 23);
    TelnetScript script = new TelnetScript(telnet);
    CountDownLatch timedOut = new CountDownLatch(1);
    script.addTelnetScriptListener(new TelnetScriptListener() {
      public void taskStart(TelnetTaskStartEvent event) {}
      public void taskTimeout(TelnetTaskTimeoutEvent event) { timedOut.countDown(); }
      public void taskEnd(TelnetTaskEndEvent event) {}
      public void taskFailed(TelnetTaskFailedEvent event) {}
    });
    TelnetTask task = new TelnetTask("login: ", "user", "Password: ");
    task.setEndPromptTimeout(1000);
    script.addTask(task);
    telnet.fireDataReceived("Welcome\r\nlogin");
    assertTrue(timedOut.await(5, TimeUnit.SECONDS));
    assertTrue(task.timeout && task.isComplete());
  }
}
