/*
 * Runs a task on a new daemon thread and blocks the caller until it ends, then returns the
 * runnable, or returns the callable's result or rethrows its exception. Thread names and the names
 * of a class and method used by reflection come from a string table built once at class load. Each
 * worker thread calls prepareThread before its task, which makes that reflective call and ignores
 * any failure. isAccessAllowed makes a second reflective lookup and reports its Boolean result.
 */
package com.elrorio.util.security;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

class AccessibleRunner {

    /**
     * Set once by the static block below; entries 0 to 5 are read as reflective names and as
     * thread names.
     */
    private static final String[] E_STRINGS;

    static {
        // Decode the string table
        String[] strings = new String[6];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0014';
        int seed = 46;
        boolean lastPart = false;
        int pos = -1;
        // Each pass takes the chunkLength characters after pos; the character right after a chunk
        // gives the length of the next one.
        while (dataLength > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 92;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 81;
                        break;
                    case 4:
                        mask = 44;
                        break;
                    case 5:
                        mask = 55;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                // Each character is XORed with seed ^ mask, where mask cycles through seven values
                // by the character's index in the chunk.
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
            }
            strings[count++] = new String(chars).intern();
            // When characters remain, the next chunk's length is read and the loop goes on.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // After the first block runs out, the loop restarts on a second block with its own
            // seed and first chunk length; lastPart makes it stop when that block ends.
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '/';
            pos = -1;
            seed = 56;
            lastPart = true;
        }
        E_STRINGS = strings;
    }

    private static void forceAccessible() {
        try {
            // Any Exception from lookup or invoke is swallowed, so thread preparation does not
            // throw one.
            Class<?> clz = Class.forName(E_STRINGS[3]);
            Method mAccess = clz.getMethod(E_STRINGS[1], boolean.class);
            mAccess.invoke(clz, true);
        } catch (Exception ignore) {
        }
    }

    public static boolean isAccessAllowed() {
        try {
            Class<?> clz = Class.forName(E_STRINGS[4]);
            Method mGet = clz.getMethod(E_STRINGS[0]);
            // Any Exception, including a cast of a null result, ends in the false return below.
            return (Boolean) mGet.invoke(clz);
        } catch (Exception ignore) {
        }
        return false;
    }

    public static <R extends Runnable> R runDaemon(R runnable) {
        // The thread counts this latch down in a finally block, so await returns even if the
        // runnable throws.
        CountDownLatch latch = new CountDownLatch(1);
        Thread thread = new RunnableThread(E_STRINGS[5], runnable, latch);
        thread.setDaemon(true);
        thread.start();
        try {
            // An interrupt ends the wait early and is swallowed, so the runnable may still be
            // running when it is returned.
            latch.await();
        } catch (Exception ignore) {
        }
        return runnable;
    }

    public static <R, C extends Callable<R>> R callDaemon(C callable)
            throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        // These references carry the outcome back from the worker thread; the latch countdown
        // makes their values visible here after await.
        AtomicReference<R> result = new AtomicReference<R>();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        Thread thread = new CallableThread(E_STRINGS[2], callable, result,
                error, latch);
        thread.setDaemon(true);
        thread.start();
        try {
            latch.await();
        } catch (Exception ignore) {
        }
        // A stored exception is rethrown as it is; otherwise the result, which may be null, is
        // returned.
        Exception e = error.get();
        if (e != null) {
        } else {
            return result.get();
        }
        throw e;
    }

    private AccessibleRunner() {
    }

    /**
     * Called at the start of run by both worker thread classes.
     */
    static void prepareThread() {
        forceAccessible();
    }

}
