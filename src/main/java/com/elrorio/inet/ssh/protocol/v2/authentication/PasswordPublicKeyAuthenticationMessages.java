package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Factory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthInfoRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthInfoResponseCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthPasswdChangeReqCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthPkOkCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestKeyboardInteractiveCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestNoneCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestPasswordCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthRequestPublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodecs;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.SignatureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.SignatureCodecs;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoResponse;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPasswdChangeReq;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPkOk;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestKeyboardInteractive;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNewPassword;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNone;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPassword;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKey;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKeySignature;
import com.elrorio.util.CollectionUtils;
import com.elrorio.util.Preconditions;

import java.util.Collection;

public class PasswordPublicKeyAuthenticationMessages implements MessageCodec$Factory {
    private static final String[] STRINGS;

    // Decodes the packed string table; the second packed part uses its own key.
    static {
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int offset = -1;
        outer:
        while (true) {
            int key = 84;
            offset++;
            String chunk = packed.isEmpty() ? "" : packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0014';
                                offset = -1;
                                break;
                        }
                        key = 119;
                        offset++;
                        chunk = packed.isEmpty() ? "" : packed.substring(offset, offset + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 24;
                            break;
                        case 1:
                            mask = 63;
                            break;
                        case 2:
                            mask = 39;
                            break;
                        case 3:
                            mask = 98;
                            break;
                        case 4:
                            mask = 90;
                            break;
                        case 5:
                            mask = 33;
                            break;
                        default:
                            mask = 117;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public static final Class[] REQUEST_TYPES = new Class[]{
        SshMsgUserAuthRequestNone.class, SshMsgUserAuthRequestPassword.class,
        SshMsgUserAuthRequestNewPassword.class, SshMsgUserAuthRequestPublicKey.class,
        SshMsgUserAuthRequestPublicKeySignature.class, SshMsgUserAuthRequestKeyboardInteractive.class
    };

    private final MessageCodec$Entry[] entries;

    public static MessageCodec init(MessageCodec messageCodec) {
        return AuthenticationMessages.init(messageCodec.set(publicKeyEntries()));
    }

    public static PasswordPublicKeyAuthenticationMessages defaultMessages() {
        final Collection<MessageCodec$Entry> entries = CollectionUtils.concatArrays(new MessageCodec$Entry[][]{
                AuthenticationMessages.ENTRIES,
                publicKeyEntries()
        });
        return new PasswordPublicKeyAuthenticationMessages(entries.toArray(new MessageCodec$Entry[entries.size()]));
    }

    public static MessageCodec initPasswordChangeRequestEntry(final MessageCodec messageCodec) {
        return messageCodec.set(new MessageCodec$Entry(
                60, new SshMsgUserAuthPasswdChangeReqCodec(),
                SshMsgUserAuthPasswdChangeReq.class
        ));
    }

    public static MessageCodec initPublicKeyOkEntry(final MessageCodec messageCodec) {
        final PublicKeyCodec publicKeyCodec = PublicKeyCodecs.init(new PublicKeyCodec());
        return messageCodec.set(new MessageCodec$Entry(
                60, new SshMsgUserAuthPkOkCodec(publicKeyCodec),
                SshMsgUserAuthPkOk.class
        ));
    }

    public static MessageCodec initKeyboardInteractiveEntry(final MessageCodec messageCodec) {
        final Message[] messages = AbstractClientAuthentication.getMessages();
        MessageCodec result = messageCodec.set(
                new MessageCodec$Entry(60, new SshMsgUserAuthInfoRequestCodec(), SshMsgUserAuthInfoRequest.class),
                new MessageCodec$Entry(61, new SshMsgUserAuthInfoResponseCodec(), SshMsgUserAuthInfoResponse.class)
        );
        if(messages==null)
            Message.setMarker("");
        return result;
    }

    private static MessageCodec$Entry[] publicKeyEntries() {
        return new MessageCodec$Entry[] {new MessageCodec$Entry(50,
                new SshMsgUserAuthRequestCodec(requestEntries()), REQUEST_TYPES)};
    }

    private static SshMsgUserAuthRequestCodec$Entry[] requestEntries() {
        final PublicKeyCodec publicKeyCodec = PublicKeyCodecs.init(new PublicKeyCodec());
        final SignatureCodec signatureCodec = SignatureCodecs.init(new SignatureCodec());
        return new SshMsgUserAuthRequestCodec$Entry[] {
        new SshMsgUserAuthRequestCodec$Entry(STRINGS[0], new SshMsgUserAuthRequestNoneCodec(),
                SshMsgUserAuthRequestNone.class),
        new SshMsgUserAuthRequestCodec$Entry(STRINGS[1], new SshMsgUserAuthRequestPasswordCodec(),
                SshMsgUserAuthRequestPassword.class,
                SshMsgUserAuthRequestNewPassword.class),
        new SshMsgUserAuthRequestCodec$Entry(STRINGS[3],
                new SshMsgUserAuthRequestPublicKeyCodec(publicKeyCodec, signatureCodec),
                SshMsgUserAuthRequestPublicKey.class, SshMsgUserAuthRequestPublicKeySignature.class),
        new SshMsgUserAuthRequestCodec$Entry(STRINGS[2], new SshMsgUserAuthRequestKeyboardInteractiveCodec(),
                SshMsgUserAuthRequestKeyboardInteractive.class)};}

    public PasswordPublicKeyAuthenticationMessages(MessageCodec$Entry... entries) {
        Preconditions.checkNotNull(entries);
        this.entries = entries;
    }

    @Override
    public MessageCodec update(final MessageCodec messageCodec) {
        return messageCodec.set(entries);
    }
}
