package com.elrorio.inet.http.protocol.marshaling;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatRfc1123 {

    private static final String parsePattern;
    private static final String[] formats;

    // decodes the packed literals from two sources, each with its own seed
    static {
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u001d';
        int position = -1;
        int seed = 112;
        boolean secondSource = false;

        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 73;
                        break;
                    case 1:
                        mask = 41;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 30;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 71;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (secondSource) {
                break;
            }
            secondSource = true;
            packed = "";
            packedLength = "".length();
            partLength = '\u0003';
            position = -1;
            seed = 19;
        }
        formats = decoded;
        parsePattern = formats[0];
    }

    public static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(formats[1], Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone(formats[3]));
        return format.format(date);
    }

    public static Date parse(String date) throws Exception {
        if (date == null) {
            return new Date();
        } else {
            try {
                SimpleDateFormat format = new SimpleDateFormat(formats[0], Locale.ENGLISH);
                format.setTimeZone(TimeZone.getTimeZone(formats[2]));
                return format.parse(date);
            } catch (Exception e) {
                return new Date();
            }
        }
    }

    private DateFormatRfc1123() {
    }

}
