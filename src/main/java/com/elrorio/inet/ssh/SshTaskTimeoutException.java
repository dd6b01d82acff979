/*
 * Signals that an SshTask gave up waiting for its end prompt, carrying the task and a message that
 * embeds the task's timeout value; the message's text parts come from constants decoded once in
 * the static block.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.Tagged;

@Tagged
public class SshTaskTimeoutException extends SshException {

    private static final long serialVersionUID = 2159866950340366808L;

    /**
     * The task that timed out, set once in the constructor and returned by getTask.
     */
    private SshTask task;

    private static final String[] strings;

    // Decodes the class's string constants.
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u001a';
        int[] keys = {109, 50, 114, 87, 58, 1, 17};
        int index = -1;
        // Each chunk's characters are XORed with 85 combined with a key cycling through seven
        // entries; the character right after a chunk gives the next chunk's length.
        while (length > 0) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (85 ^ keys[j % 7]));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < length) {
                chunkLength = encoded.charAt(index);
                continue;
            }
            break;
        }
        strings = decoded;
    }

    public SshTaskTimeoutException(SshTask task) {
        // The message is the decoded prefix, then getEndPromptTimeout(), then the decoded suffix;
        // task must be non-null because it is dereferenced before the field is set.
        super((new StringBuilder()).append(strings[1]).append(task.getEndPromptTimeout()).append(strings[0]).toString());
        this.task = task;
    }

    public SshTask getTask() {
        return task;
    }
}
