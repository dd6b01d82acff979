package com.elrorio.commandline;

/**
 * A command line that cannot be read; the message names the offending argument.
 */
public class CommandLineException extends Exception {

    public CommandLineException(String message) {
        super(message);
    }
}
