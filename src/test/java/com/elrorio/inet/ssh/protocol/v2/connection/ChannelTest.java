/*
 * Checks that bytes written while a channel's remote window is full survive another thread
 * switching the channel to blocking writes. A connection stub records each message sent. The test
 * queues three bytes, waits until the channel's writer is a BlockingWriter, then opens the window
 * by 10 bytes. It expects exactly one data message carrying the three queued bytes.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.util.i.connection.WritableMessageConnection;
import com.elrorio.util.net.TransportAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;

class ChannelTest {

    /** Bytes queued while the remote window was full go out once the channel writes blocking and the window opens. */
    @Test
    void switchingToBlockingWritesKeepsTheQueuedBytes() throws Exception {
        List<Message> sent = new CopyOnWriteArrayList<>();
        WritableMessageConnection<Message> connection = new WritableMessageConnection<Message>() {
            public void write(Message message) { sent.add(message); }
            public long creationTime() { return 0; }
            public TransportAddress localAddress() { return null; }
            public TransportAddress remoteAddress() { return null; }
            public Map<Object, Object> attributes() { return new HashMap<>(); }
            public boolean closed() { return false; }
            public void close() {}
        };
        Channel channel = new Channel(connection, 1, 2, 1000, 100, 0, 100);
        // These three bytes are queued rather than sent, which the single message checked at the
        // end confirms.
        channel.write(new byte[] {1, 2, 3}, 0, 3);
        // Run on its own thread because the switch may block until the window opens.
        Thread switching = new Thread(channel::blockingWrite);
        switching.start();
        // Polls the writer field directly, every 1 ms, so the window is opened only after the
        // switch has taken effect.
        while (!(channel.writer instanceof Channel$BlockingWriter)) {
            Thread.sleep(1);
        }
        // Adds 10 bytes of window, enough for the 3 queued bytes.
        channel.handle(new SshMsgChannelWindowAdjust(1, 10), connection);
        // The 5 s bound keeps a hung writer from stalling the test; the assertions then expose it.
        switching.join(5000);
        assertEquals(1, sent.size());
        SshMsgChannelData data = (SshMsgChannelData) sent.get(0);
        // The message points at a slice of a larger array, so only offset to offset plus length is
        // compared.
        assertArrayEquals(new byte[] {1, 2, 3}, Arrays.copyOfRange(data.data, data.offset, data.offset + data.length));
    }
}
