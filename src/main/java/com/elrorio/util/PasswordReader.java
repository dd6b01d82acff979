package com.elrorio.util;

import com.elrorio.util.a.Console;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a secret from the console: the prompt is printed and one line is read while
 * {@link Console} keeps masking the echo.
 */
public final class PasswordReader {

    private PasswordReader() {
    }

    public static char[] readPassword(InputStream in, String prompt) throws IOException {
        // standard input is read through the one shared console, whose read-ahead later prompts need
        Console console = in == System.in ? Console.getInstance() : new Console(new InputStreamReader(in), System.out);
        return console.prompt(prompt).toCharArray();
    }
}
