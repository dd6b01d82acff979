/*
 * Holds the logging level and output stream and builds an SshLogger from their current values.
 * Both fields are volatile, so a setter called on one thread is seen by createLogger on another,
 * and each logger gets the values read at the time it was created.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.transport.SshLogger;
import com.elrorio.util.Checks;
import com.elrorio.util.LogLevel;

import java.io.PrintStream;

public class ConnectionConfiguration {

    private volatile LogLevel loggerLevel = LogLevel.DEFAULT;
    private volatile PrintStream loggerStream = System.out;

    public SshLogger createLogger() {
        return new SshLogger(loggerLevel, loggerStream);
    }

    public LogLevel getLoggerLevel() {
        return loggerLevel;
    }

    public PrintStream getLoggerStream() {
        return loggerStream;
    }

    /**
     * Null is rejected, and both defaults are non-null, so the fields never hold null.
     */
    public void setLoggerLevel(LogLevel loggerlevel) {
        Checks.checkNotNull(loggerlevel);
        this.loggerLevel = loggerlevel;
    }

    public void setLoggerStream(PrintStream loggerstream) {
        Checks.checkNotNull(loggerstream);
        this.loggerStream = loggerstream;
    }
}
