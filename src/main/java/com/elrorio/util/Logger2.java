package com.elrorio.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A stream logger is a software component that logs messages to a stream.
 *
 * <p>
 *
 * All messages are prefixed with a level that signifies the severity of the
 * message, calls to stream logger methods are synchronized and calls are no-ops
 * when the stream has been closed.
 */
public class Logger2
{
	private final SharedStream handler;
	private Level2 level;

    private boolean showLevel = true;
    private boolean showDate = true;

    private static final String[] strings;

    static
    {
        final String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int segmentLength = 13;
        int pos = -1;
        // the packed data holds length-prefixed segments
        while (packedLength > 0)
        {
            pos++;
            final char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            for (int i = 0; i < chars.length; ++i)
            {
                int n;
                switch (i % 7)
                {
                    case 0:
                    {
                        n = 108;
                        break;
                    }
                    case 1:
                    {
                        n = 119;
                        break;
                    }
                    case 2:
                    {
                        n = 95;
                        break;
                    }
                    case 3:
                    {
                        n = 2;
                        break;
                    }
                    case 4:
                    {
                        n = 42;
                        break;
                    }
                    case 5:
                    {
                        n = 50;
                        break;
                    }
                    default:
                    {
                        n = 99;
                        break;
                    }
                }
                chars[i] = (char)(chars[i] ^ (122 ^ n));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += segmentLength) < packedLength)
            {
                segmentLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        strings = decoded;
    }

	/**
     * Stores the specified level and stream.
     *
     * @param	level Minimum level to display.
     * @param	stream Stream to display output on.
     */
	public Logger2(Level2 level, PrintStream stream) {
		Checks.notNull(level);
		Checks.notNull(stream);
        this.level = level;
        this.handler = SharedStream.acquire(stream);
	}

    /**
     * Stores the specified stream and sets the default level of DEBUG.
     *
     * @param	stream Stream to display output on.
     */
	public Logger2(PrintStream stream) {
        this(Level2.DEBUG, stream);
    }

	/** Closes this logger's PrintStream */
	public synchronized void close() {
		handler.close();
	}

	/** Returns true if the logger's stream is closed.
     *
     * @return	true if the logger's stream is closed, false otherwise.
     */
	public synchronized boolean isClosed() {
		return handler.isClosed();
	}

	/** Returns the minimum level to display.  Messages below this level will be discarded.
     *
     * @return	Minimum level to display.
     */
	public synchronized Level2 getLevel() {
		return level;
	}

    /**
     * Sets the minimum level to display.  Messages below this level will be discarded.
     *
     * @param	level Minimum level to display.
     */
	public synchronized void setLevel(Level2 level) {
		Checks.notNull(level);
		this.level = level;
	}

	/**
     * Logs a message to the output stream.  Debug messages and messages below
     * the logger's level are discarded.
     *
     * @param	msgLevel Message level.
     * @param	message Message the write.
     */
	public synchronized void log(Level2 msgLevel, String message) {
		Checks.notNull(msgLevel);
		if (isClosed() || msgLevel.equals(Level2.DEBUG) || level.compareTo(msgLevel) < 0) return;

		String toOutput="";
		if (showDate) {
			Date time=new Date(System.currentTimeMillis());
			DateFormat df=new SimpleDateFormat(strings[2]);
			toOutput=toOutput + df.format(time)+" ";
		}

		if(showLevel){
			toOutput=toOutput + msgLevel+" ";
		}
		toOutput=toOutput+message;

		handler.println(toOutput);
	}

	/**
     * Logs a message that is prefixed with <code>Level2.ERROR</code>.
     *
     * @param	message Message the write.
     */
	public synchronized void error(String message) {
		log(Level2.ERROR, message);
	}

	/**
     * Logs a message that is prefixed with <code>Level2.WARN</code>.
     *
     * @param	message Message the write.
     */
	public synchronized void warn(String message) {
		log(Level2.WARN, message);
	}

	/**
     * Logs a message that is prefixed with <code>Level2.INFO</code>.
     *
     * @param	message Message the write.
     */
	public synchronized void info(String message) {
		log(Level2.INFO, message);
	}

	/**
     * Logs an exception at the INFO level.
     *
     * @param message Message to prepend to the exception text.
     * @param throwable Throwable to print the stack trace for.
     */
	public synchronized void logThrowable(String message, Throwable throwable) {
        StringWriter sw = new StringWriter();
		throwable.printStackTrace(new PrintWriter(sw));
        info((message != null ? message : throwable.getMessage() != null ? throwable.getMessage() : "") + " " + sw.toString());
	}

    /**
     * Logs an exception at the INFO level;
     *
     * @param throwable Throwable to print the stack trace for.
     */
    public synchronized void logThrowable(Throwable throwable) {
        logThrowable(throwable.getMessage(), throwable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String toString() {
        return new StringBuilder().append(strings[0]).append(level).append(strings[1]).toString();
    }

    /**
     * Returns the stream used by this logger.
     *
     * @return the stream used by this logger.
     */
    public PrintStream getStream() {
        return handler.getStream();
    }

    public boolean isShowLevel() {
        return showLevel;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowLevel(boolean showLevel) {
        this.showLevel = showLevel;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

}
