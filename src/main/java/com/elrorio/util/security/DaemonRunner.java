/*
 * Runs tasks on daemon worker threads that skip the reflective preparation, blocking the caller on
 * a latch until the task ends. Thread names come from a two-entry string table built in the static
 * block. callWorkerDaemon reads RequestMessage's flag before starting its thread and picks its
 * outcome by that value, then by any stored exception.
 */
package com.elrorio.util.security;

import com.elrorio.inet.http.protocol.messages.RequestMessage;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

class DaemonRunner {

    /**
     * Set once by the static block; index 0 names callable workers and index 1 names runnable
     * workers.
     */
    private static final String[] E_STRINGS;

    static {
        // Decode the string table
        String[] strings = new String[2];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u001a';
        int seed = 91;
        int pos = -1;
        // Each pass decodes the chunkLength characters after pos; the character after a chunk
        // gives the next chunk's length.
        while (dataLength > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 123;
                        break;
                    case 1:
                        mask = 16;
                        break;
                    case 2:
                        mask = 22;
                        break;
                    case 3:
                        mask = 86;
                        break;
                    case 4:
                        mask = 3;
                        break;
                    case 5:
                        mask = 44;
                        break;
                    default:
                        mask = 119;
                        break;
                }
                // Each character is XORed with seed ^ mask, where mask cycles through seven values
                // by index in the chunk.
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
            }
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // Unlike AccessibleRunner's table there is one block, so the loop ends after its last
            // chunk.
            break;
        }
        E_STRINGS = strings;
    }

    public static <R extends Runnable> R runWorkerDaemon(R runnable) {
        CountDownLatch latch = new CountDownLatch(1);
        // SimpleRunnableThread counts the latch down in finally, so the wait below ends even if
        // the task throws.
        Thread thread = new SimpleRunnableThread(E_STRINGS[1], runnable, latch);
        thread.setDaemon(true);
        thread.start();
        try {
            // An interrupt is swallowed and ends the wait early, so the task may still be running
            // on return.
            latch.await();
        } catch (Exception ignore) {
        }
        return runnable;
    }

    @SuppressWarnings("unchecked")
    public static <R, C extends Callable<R>> R callWorkerDaemon(C callable)
            throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<R> result = new AtomicReference<R>();
        // The flag is read before SimpleCallableThread is constructed, so a flag that the
        // constructor sets is not seen by this local.
        String flag = RequestMessage.getFlag();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        Thread thread = new SimpleCallableThread(E_STRINGS[0], callable, result,
                error, latch);
        thread.setDaemon(true);
        thread.start();
        try {
            latch.await();
        } catch (Exception ignore) {
        }
        Exception e = error.get();
        if (flag == null) {
            return (R) e;
        }
        // With a stored exception it is rethrown; with none the result, possibly null, is
        // returned.
        if (e != null) {
            throw e;
        }
        return result.get();
    }

    private DaemonRunner() {
    }

}
