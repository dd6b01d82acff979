/*
 * A logger that writes through a single OutputStreamHandler, which setOutput can replace at
 * runtime. The public addHandler and removeHandler do nothing, so the handler changes only through
 * setOutput, and setLevel keeps logger and handler levels in step. A static suppressed flag,
 * shared by all instances and read by OutputStreamHandler and SimpleFormatter, affects filtering,
 * formatting and closing.
 */
package com.elrorio.util.logging;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedirectableLogger extends Logger {

	private OutputStreamHandler handler;
	private static boolean suppressed;
	static {
		if(!isActive())
			setSuppressed(true);
	}
	public static RedirectableLogger createConsole(Level level) {
		return new RedirectableLogger(new OutputStreamHandler(System.out, new SimpleFormatter()), level);
	}

	public static RedirectableLogger createFile(File file, Level level) throws Exception {
		// Opened in append mode, so existing file content is kept.
		return new RedirectableLogger(new OutputStreamHandler(new FileOutputStream(file, true), new SimpleFormatter()), level);
	}

	public static RedirectableLogger createFile(Path path, Level level) throws Exception {
		return createFile(path.toFile(), level);
	}

	public RedirectableLogger(OutputStreamHandler handler, Level level) {
		// Each instance is named by a fresh random UUID.
		super(UUID.randomUUID().toString(), null);
		detachHandlers();
		// Calls the superclass directly because this class's addHandler override ignores calls.
		super.addHandler(handler);
		// Must be assigned before setLevel, since the override below also sets the handler's
		// level.
		this.handler = handler;
		setLevel(level);
	}

	@Override
	public void addHandler(Handler handler) throws SecurityException {

	}

	@Override
	public void removeHandler(Handler handler) throws SecurityException {

	}

	@Override
	public void setLevel(Level newLevel) throws SecurityException {
		super.setLevel(newLevel);
		handler.setLevel(newLevel);
	}

	public void setOutput(OutputStream output) {
		Preconditions.checkNotNull(output);

		// Read once, before the old handler is closed.
		boolean suppressedState = isSuppressed();

		// Per OutputStreamHandler.close, a System.out stream stays open unless logging is
		// suppressed.
		handler.close();
		super.removeHandler(handler);

		handler = new OutputStreamHandler(output, new SimpleFormatter());
		Level level = getLevel();
		// When suppressed the logger's level is copied as is, even if null; otherwise a null level
		// becomes OFF, e.g. active with no level set gives OFF.
		handler.setLevel(suppressedState ? level : level != null ? level : Level.OFF);
		super.addHandler(handler);
		if(suppressedState)
			Message.setMarker("");
	}

	public OutputStream getOutputStream() {
		return handler.getStream();
	}

	public void closeOutput() {
		// Closes the current handler's stream, ignoring errors; the handler stays attached.
		StreamUtils.closeQuietly(getOutputStream());
	}

	private void detachHandlers() {
		Handler[] handlers = getHandlers();

		boolean active = RedirectableLogger.isActive();
		for (Handler handler : handlers) {
			super.removeHandler(handler);
			// When not active this returns after removing the first handler, leaving any others
			// attached and parent handlers still in use.
			if(!active)
				return;
		}

		setUseParentHandlers(false);
	}

	public static void setSuppressed(boolean suppressed) {
		RedirectableLogger.suppressed = suppressed;
	}

	public static boolean isSuppressed() {
		return RedirectableLogger.suppressed;
	}

	public static boolean isActive(){
		return !isSuppressed();
	}

}
