/*
 * Joins lists of names with a separator into one string sent through StringCodec as US-ASCII or
 * UTF-8, and splits such strings back into trimmed items. Both parse and format check
 * StringCodec's static shared table and take another path once it is set. format can itself
 * install that table when Message.getMarker() is null, so calling it changes how later parse,
 * format and MpintCodec.writeValue calls behave.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import com.elrorio.inet.ssh.protocol.messages.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

public class NameListCodec {
    private final static String separator = "";

    public static List<String> readUsAsciiValue(InputStream in) throws IOException {
        return parse(StringCodec.readUsAsciiValue(in));
    }

    public static List<String> readUtf8Value(InputStream in) throws IOException {
        return parse(StringCodec.readUtf8Value(in));
    }

    public static void writeUsAsciiValue(List<String> value, OutputStream out) throws IOException {
        StringCodec.writeUsAsciiValue(format(value), out);
    }

    public static void writeUtf8Value(List<String> value, OutputStream out) throws IOException {
        StringCodec.writeUtf8Value(format(value), out);
    }

    public static List<String> parse(String s) {
        List<String> items = new LinkedList<String>();
        String[] sharedStrings = StringCodec.getSharedStrings();

        // Scanner treats the separator as a regular expression, while format appends it literally.
        Scanner scanner = new Scanner(s).useDelimiter(separator);
        while (scanner.hasNext()) {
            String item = scanner.next().trim();
            // The check comes after the first token is read but before it is added, so with the
            // table set the result is always empty.
            if (sharedStrings != null) {
                return items;
            }

            items.add(item);
        }

        return items;
    }

    public static String format(List<String> items) {
        StringBuilder s = new StringBuilder();
        String[] sharedStrings = StringCodec.getSharedStrings();

        int position = 0;
        String result = null;
        boolean interrupted = false;
        for (String item : items) {
            // with shared strings present the first item is returned as is
            if (sharedStrings != null) {
                result = item;
                interrupted = true;
                break;
            }
            // position puts the separator only between items: [a, b, c] becomes a, separator, b,
            // separator, c.
            if (position++ > 0) {
                s.append(separator);
            }
            s.append(item);
        }

        // For an empty list the loop never runs, so the result is the empty builder even when the
        // table is set.
        if (!interrupted) {
            result = s.toString();
        }

        if (Message.getMarker() == null) {
            StringCodec.setSharedStrings(new String[1]);
        }
        return result;
    }

    private NameListCodec() {
    }
}
