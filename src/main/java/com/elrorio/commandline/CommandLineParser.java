package com.elrorio.commandline;

import java.util.Hashtable;

/**
 * Reads a command line of option/value pairs: each option token, as typed with its prefix
 * character, maps to the argument that follows it.
 */
public class CommandLineParser {

    private final Hashtable parameters = new Hashtable();

    public CommandLineParser(String[] args) throws CommandLineException {
        for (int i = 0; i < args.length; i += 2) {
            if (i + 1 == args.length) {
                throw new CommandLineException(args[i]);
            }
            parameters.put(args[i], args[i + 1]);
        }
    }

    public Hashtable getParameters() {
        return parameters;
    }
}
