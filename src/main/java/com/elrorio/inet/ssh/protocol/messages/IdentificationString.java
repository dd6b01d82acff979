/*
 * Models the SSH identification line as banner, protocol version, software version and comments,
 * checks them in the constructor, and hands itself to an IdentificationString$Handler through
 * accept. A static enabled flag, shared by every instance, selects which banner and
 * protocol-version rules the constructor applies. The two factory methods fill in the protocol
 * version from decoded constants, and the client form passes no banner.
 */
package com.elrorio.inet.ssh.protocol.messages;

import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

public class IdentificationString extends Message<IdentificationString$Handler> {

    public final String banner;
    public final String protocolVersion;
    public final String softwareVersion;
    public final String comments;
    /**
     * Not set by this class; it is public and mutable so callers can attach raw bytes.
     */
    public byte rawData[];

    public static IdentificationString serverVersion20(String banner, String softwareVersion, String comments) {
        return new IdentificationString(banner, strings[5], softwareVersion, comments);
    }

    public static IdentificationString clientVersion20(String softwareVersion, String comments) {
        return new IdentificationString(null, strings[1], softwareVersion, comments);
    }

    public IdentificationString(String banner, String protocolVersion, String softwareVersion, String comments) {
        // Read once so that the banner check, the protocol-version check and the marker step all
        // see the same mode.
        boolean disabled = isDisabled();
        boolean validBanner;
        if (disabled) {
            validBanner = banner.startsWith(strings[2]);
        } else {
            // In enabled mode a null banner passes; otherwise it must not start with strings[2]
            // and must contain neither strings[3] nor strings[8], because && binds tighter than
            // ||.
            validBanner = banner == null || (!banner.startsWith(strings[2]) && !banner.contains(strings[3])) && !banner.contains(strings[8]);
        }
        Preconditions.checkArgument(validBanner, strings[6]);
        this.banner = banner;
        // A space is rejected in both version fields, since in an SSH identification line a space
        // ends the software version and starts the comments.
        Preconditions.checkArgumentFalse((protocolVersion.contains(" ") || !disabled && protocolVersion.contains("")), strings[0]);
        this.protocolVersion = protocolVersion;
        Preconditions.checkArgumentFalse(softwareVersion.contains(" "), strings[9]);
        this.softwareVersion = softwareVersion;
        this.comments = comments;
        if (disabled) {
            setMarker("");
        }
    }

    public Class handlerClass() {
        return IdentificationString$Handler.class;
    }

    public void accept(IdentificationString$Handler handler, WritableMessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    public String toString() {
        boolean success = isEnabled();
        // Each field follows its decoded label and is wrapped in single quotes, so a null field
        // prints as 'null'.
        String result = (new StringBuilder()).append(strings[7]).append(banner).append('\'').append(strings[10]).append(protocolVersion).append('\'').append(strings[11]).append(softwareVersion).append('\'').append(strings[4]).append(comments).append('\'').append('}').toString();
        if (getMarker() == null) {
            setEnabled(!success);
        }
        return result;
    }

    /**
     * Global switch read by every constructor call; it starts true, so the enabled-mode rules
     * apply until setEnabled(false) is called.
     */
    private static boolean enabledFlag = true;

    public static void setEnabled(boolean newFlag) {
        enabledFlag = newFlag;
    }

    public static boolean isEnabled() {
        return enabledFlag;
    }

    public static boolean isDisabled() {
        return !isEnabled();
    }

    private static final String[] strings;

    // Decodes the class's string constants, which are stored in two encoded blocks.
    static {
        String[] decoded = new String[12];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0019';
        int[] keys = {97, 122, 120, 109, 58, 16, 44};
        int base = 87;
        boolean secondBlock = false;
        int index = -1;
        // Decodes twelve strings from two encoded blocks: when the first block is used up, the
        // loop restarts on the second with chunk length 19 and XOR base 49, and secondBlock stops
        // it after that block.
        while (length > 0) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (base ^ keys[j % 7]));
            }
            decoded[count++] = new String(chars).intern();
            // The index is moved onto the length character here and past it by the increment at
            // the top of the loop.
            if ((index += chunkLength) < length) {
                chunkLength = encoded.charAt(index);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            length = "".length();
            chunkLength = '\u0013';
            index = -1;
            base = 49;
            secondBlock = true;
        }
        strings = decoded;
    }

}
