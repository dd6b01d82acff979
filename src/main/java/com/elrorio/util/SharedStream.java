/*
 * Reference-counts PrintStreams shared by several loggers. Acquire keeps one wrapper per stream
 * and counts each later acquisition. Close lowers the count and closes the real stream only when
 * the count reaches zero; after that, println does nothing. System.out gets one permanent wrapper
 * whose close has no effect.
 */
package com.elrorio.util;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

class SharedStream {
	private static final SharedStream stdout = new SharedStream(System.out);
	private static final Map streams = new HashMap();
	private final PrintStream stream;
	private int refCount;

	public static synchronized SharedStream acquire(PrintStream stream) {
		Checks.notNull(stream);
		// This check runs first, so System.out never goes into the map and its count stays at 1.
		if (stream == System.out) {
			return stdout;
		}

		if (!streams.containsKey(stream)) {
			SharedStream s = new SharedStream(stream);
			streams.put(stream, s);
			return s;
		} else {
			SharedStream s = (SharedStream)streams.get(stream);
			s.retain();
			return s;
		}
	}

	private SharedStream(PrintStream stream) {
		this.stream = stream;
		this.refCount = 1;
	}

	private synchronized void retain() {
		refCount++;
	}

	private synchronized void release() {
		refCount--;
	}

	public synchronized void println(String s) {
		if (isClosed())	return;
		stream.println(s);
	}

	public synchronized void close() {
		if (this == stdout) return;
		release();
		// A close that is not the last one only lowers the count. With two acquisitions, the first
		// close leaves 1 and the second closes the stream.
		if (refCount != 0) return;
		stream.close();
	}

	public synchronized boolean isClosed() {
		return (refCount == 0);
	}

	public PrintStream getStream() {
		return stream;
	}}
