package com.elrorio.sscl;

public class ScriptError extends Error {
    private static final String[] strings;

    // strings are stored as xor-masked segments in two blocks, each segment behind its length
    static {
        String[] decoded = new String[17];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char segmentLength = '\u0002';
        int offset = -1;
        int key = 46;
        boolean secondBlock = false;
        while (encodedLength > 0) {
            offset++;
            char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 69;
                        break;
                    case 3:
                        mask = 117;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 16;
                        break;
                    default:
                        mask = 76;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(offset);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            segmentLength = '\u0016';
            offset = -1;
            key = 45;
            secondBlock = true;
        }
        strings = decoded;
    }

    static final int CODE_NONE = 0;
    static final int CODE_ONE = 1;
    static final int CODE_TWO = 2;
    static final int CODE_THREE = 3;

    int code;


    public ScriptError() {
    }

    public ScriptError(String string, int code) {
        super(string);
        this.code = code;
    }

    public ScriptError(boolean syntax, int line, int col, int pos, String file, char chr, int code) {
        this(format(syntax, line, col, pos, file, chr), code);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    protected static final String escape(String str) {
        StringBuffer sb = new StringBuffer();
        for (int ii = 0; ii < str.length(); ii++) {
            char cc = str.charAt(ii);

            switch (cc) {
                case 0:
                    break;

                case '\b':
                    sb.append(strings[9]);
                    break;

                case '\t':
                    sb.append(strings[2]);
                    break;

                case '\n':
                    sb.append(strings[12]);
                    break;

                case '\f':
                    sb.append(strings[0]);
                    break;

                case '\r':
                    sb.append(strings[13]);
                    break;

                case '"':
                    sb.append(strings[4]);
                    break;

                case '\'':
                    sb.append(strings[11]);
                    break;

                case '\\':
                    sb.append(strings[5]);
                    break;

                default:
                    if (cc >= 32 && cc <= 126) {
                        sb.append(cc);
                        break;
                    }

                    String octStr = Integer.toString((int) cc, 16);
                    String lameZeroStr = strings[14] + octStr;
                    octStr = strings[7] + lameZeroStr.substring(lameZeroStr.length() - 4, lameZeroStr.length());
                    sb.append(octStr);
            }
        }

        return sb.toString();
    }


    protected static String format(boolean syntax, int line, int col, int pos, String file, char chr) {
        String trailer;
        if (syntax) {
            trailer = strings[16];
        } else {
            trailer = "" + escape("" + chr) + strings[8] + ((int) chr) + strings[10];
        }

        return strings[15] + col + strings[6] + pos + strings[3] + trailer + strings[1] + escape(file);
    }
}
