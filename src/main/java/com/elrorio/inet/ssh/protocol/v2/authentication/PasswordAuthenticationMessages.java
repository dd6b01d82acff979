/*
 * Supplies codec entries that let an SSH message codec handle the none and password
 * user-authentication requests and the password-change request. Three static arrays build on each
 * other. REQUEST_TYPES lists the request message classes. METHOD_ENTRIES maps each method name
 * from the string table to a codec and its message classes. ENTRIES binds message number 50 to a
 * request codec over METHOD_ENTRIES, and 60 to the password-change codec. An instance holds an
 * entry array and sets it on a given codec through update; defaultMessages fills it with
 * AuthenticationMessages.ENTRIES followed by this class's ENTRIES.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Factory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthPasswdChangeReqCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestNoneCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestPasswordCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPasswdChangeReq;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNewPassword;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNone;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPassword;
import com.elrorio.util.CollectionUtils;
import com.elrorio.util.Preconditions;

import java.util.Collection;

public class PasswordAuthenticationMessages implements MessageCodec$Factory {
    /**
     * METHOD_ENTRIES reads this table, and static initializers run in textual order, so the static
     * block placed above those fields fills it before they are built.
     */
    private static final String[] STRINGS;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // First chunk length; later lengths come from the packed characters found between chunks.
        char chunkLength = '\b';
        int offset = -1;
        outer:
        while (true) {
            offset++;
            char[] chars = (packed.isEmpty() ? "" : packed.substring(offset, offset + chunkLength)).toCharArray();
            int index = 0;
            while (true) {
                if (chars.length <= index) {
                    decoded[count++] = new String(chars).intern();
                    // Steps past the decoded chunk; a remaining character sets the next chunk
                    // length, otherwise the table is published and decoding stops.
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                    }
                    STRINGS = decoded;
                    break outer;
                }
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 74;
                        break;
                    case 2:
                        mask = 117;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 40;
                        break;
                    case 5:
                        mask = 53;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                // XOR with (39 ^ mask), where the mask cycles over 7 positions; the operation is
                // its own inverse.
                chars[index] = (char) (chars[index] ^ (39 ^ mask));
                index++;
            }
        }
    }

    /**
     * Message classes the number-50 entry in ENTRIES covers; two of them share the password method
     * codec.
     */
    public static final Class[] REQUEST_TYPES = new Class[]{
        SshMsgUserAuthRequestNone.class, SshMsgUserAuthRequestPassword.class, SshMsgUserAuthRequestNewPassword.class
    };
    /**
     * Each entry pairs a method name from STRINGS with its codec and message classes; the password
     * entry serves both the plain and the new-password request.
     */
    public static final SshMsgUserAuthRequestCodec$Entry[] METHOD_ENTRIES = new SshMsgUserAuthRequestCodec$Entry[]{
        new SshMsgUserAuthRequestCodec$Entry(STRINGS[1], new SshMsgUserAuthRequestNoneCodec(),
                SshMsgUserAuthRequestNone.class),
        new SshMsgUserAuthRequestCodec$Entry(STRINGS[0], new SshMsgUserAuthRequestPasswordCodec(),
                SshMsgUserAuthRequestPassword.class, SshMsgUserAuthRequestNewPassword.class)
    };
    public static final MessageCodec$Entry[] ENTRIES = new MessageCodec$Entry[]{
        new MessageCodec$Entry(50, new SshMsgUserAuthRequestCodec(METHOD_ENTRIES), REQUEST_TYPES),
        new MessageCodec$Entry(60, new SshMsgUserAuthPasswdChangeReqCodec(), SshMsgUserAuthPasswdChangeReq.class)
    };

    /**
     * Stored as given by the constructor, without a copy.
     */
    private final MessageCodec$Entry[] entries;

    /**
     * ENTRIES are set first, and the codec returned by set is then handed to
     * AuthenticationMessages.init.
     */
    public static MessageCodec init(final MessageCodec messageCodec) {
        return AuthenticationMessages.init(messageCodec.set(ENTRIES));
    }

    public static PasswordAuthenticationMessages defaultMessages() {
        // The concatenated collection holds AuthenticationMessages.ENTRIES before this class's
        // ENTRIES.
        final Collection<MessageCodec$Entry> entries = CollectionUtils.concatArrays(new MessageCodec$Entry[][]{
                AuthenticationMessages.ENTRIES,
                PasswordAuthenticationMessages.ENTRIES
        });
        // The array is created at the collection's size so toArray can fill it directly.
        return new PasswordAuthenticationMessages(entries.toArray(new MessageCodec$Entry[entries.size()]));
    }

    public PasswordAuthenticationMessages(MessageCodec$Entry... entries) {
        // Only the array reference is checked; its elements are not.
        Preconditions.checkNotNull(entries);
        this.entries = entries;
    }

    @Override
    public MessageCodec update(final MessageCodec messageCodec) {
        // Returns whatever set returns, so callers can chain further calls on the codec.
        return messageCodec.set(entries);
    }
}
