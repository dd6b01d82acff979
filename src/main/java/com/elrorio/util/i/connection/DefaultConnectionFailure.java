/*
 * WrappedIOFailure whose message is fixed and built once at class load.
 */
package com.elrorio.util.i.connection;

public class DefaultConnectionFailure extends WrappedIOFailure {

    private static final String message;
    static {
        char[] cArray = "".toCharArray();
        int length = cArray.length;
        int key = 124;
        for (int index = 0; index < length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 114;
                    break;
                case 1:
                    mask = 30;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 9;
                    break;
                case 4:
                    mask = 24;
                    break;
                case 5:
                    mask = 86;
                    break;
                default:
                    mask = 78;
                    break;
            }
            cArray[index] = (char) (cArray[index] ^ (key ^ mask));
        }
        message = new String(cArray).intern();
    }

    /**
     * Every instance carries that same message.
     */
    public DefaultConnectionFailure() {
        super(message);
    }

}
