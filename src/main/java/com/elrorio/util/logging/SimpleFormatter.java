/*
 * Formats log records using a pattern unpacked at class load into a two-slot array. format builds
 * four arguments (a Calendar for the current time, the level's localized name, the formatted
 * message and a stack-trace string) and passes them to String.format with slot 0 as the pattern.
 * It reads RedirectableLogger's shared suppressed flag and may flip it, so formatting one record
 * can change how OutputStreamHandler filters and closes afterward.
 */
package com.elrorio.util.logging;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Exceptions;
import com.elrorio.util.Tagged;

import java.util.Calendar;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

@Tagged
public class SimpleFormatter extends Formatter {

    private static final String TEMPLATE;

    private static final String[] templateStrings;

    static {
        // Two slots, so more than two chunks would throw on the write below.
        String[] str = new String[2];
        java.util.Arrays.fill(str, "");
        int x = 0;
        String stringArray = "";
        int length = stringArray.length();
        // First chunk length, as the char value of '6' (54); later lengths come from the character
        // before each chunk.
        char delimeter = '6';
        int index1 = -1;

        while (true) {
            ++index1;
            char[] chars = (length > 0 ? stringArray.substring(index1, index1 + delimeter) : "").toCharArray();
            int x2 = 0;
            int keyMask = 67;

            char[] chars2;
            char baseChar;
            int mask;
            for(chars2 = chars; chars2.length > x2; ++x2) {
                baseChar = chars[x2];
                // Mask repeats every 7 positions, e.g. x2 = 3 gives mask 122, and with keyMask 67
                // the char is XORed with 67 ^ 122 = 57.
                switch (x2 % 7) {
                    case 0:
                        mask = 103;
                        break;
                    case 1:
                        mask = 68;
                        break;
                    case 2:
                        mask = 30;
                        break;
                    case 3:
                        mask = 122;
                        break;
                    case 4:
                        mask = 56;
                        break;
                    case 5:
                        mask = 7;
                        break;
                    default:
                        mask = 55;
                }

                chars2[x2] = (char)(baseChar ^ keyMask ^ mask);
            }

            String string = (new String(chars)).intern();
            str[x++] = string;
            // The only way out of the loop, so both final fields are assigned exactly once;
            // TEMPLATE takes slot 1, while format uses slot 0.
            if ((index1 += delimeter) >= length) {
                templateStrings = str;
                TEMPLATE = templateStrings[1];
                break;
            }

            delimeter = stringArray.charAt(index1);
        }

    }

    @Override
    public String format(LogRecord record) {
        boolean b = RedirectableLogger.isSuppressed();
        String msg = templateStrings[0];
        // The order must match the pattern's specifiers: 0 time, 1 level, 2 message, 3 stack
        // trace.
        Object[] args = new Object[4];
        Calendar instance = Calendar.getInstance();
        args[0] = instance;
        args[1] = record.getLevel().getLocalizedName();
        args[2] = formatMessage(record);
        Throwable thrown = record.getThrown();
        String stackTrace;
        // While active, a record without a throwable gets an empty trace; while suppressed, the
        // conversion is called even when thrown is null.
        if (!b) {
            stackTrace = thrown == null ? "" : Exceptions.stackTraceToString(record.getThrown());
        } else {
            stackTrace = Exceptions.stackTraceToString(thrown);
        }
        args[3] = stackTrace;
        String format = String.format(msg, args);
        // With no marker set, the shared flag is inverted from the value read at the start of this
        // call, e.g. read false (active) sets it to true for later records.
        if (Message.getMarker() == null) {
            RedirectableLogger.setSuppressed(!b);
        }

        return format;
    }

}
