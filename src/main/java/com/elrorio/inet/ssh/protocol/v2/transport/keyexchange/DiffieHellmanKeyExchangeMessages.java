package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Factory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhInitCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhReplyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodecs;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.SignatureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.SignatureCodecs;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhReply;
import com.elrorio.util.Preconditions;
import com.elrorio.util.security.SecurityProviders;

import java.security.Provider;

/**
 * SSHV2 Diffie Hellman key exchange protocol messages.
 */
public class DiffieHellmanKeyExchangeMessages implements MessageCodec$Factory {

    /** Message codec entries. */
    private final MessageCodec$Entry[] entries;

    /**
     * Creates a set of default DiffieHellmanKeyExchangeMessages using platform default
     * provider.
     * @return new instance of DiffieHellmanKeyExchangeMessages
     */
    public static DiffieHellmanKeyExchangeMessages defaultMessages() {
        return defaultMessages(SecurityProviders.getDefaultProvider());
    }

    /**
     * Creates a set of default DiffieHellmanKeyExchangeMessages using provider with the specified name.
     * @param providerName name of provider to use
     * @return new instance of DiffieHellmanKeyExchangeMessages
     */
    public static DiffieHellmanKeyExchangeMessages defaultMessages(String providerName) {
        PublicKeyCodec publicKeyCodec = PublicKeyCodecs.init(new PublicKeyCodec(), providerName);
        SignatureCodec signatureCodec = SignatureCodecs.init(new SignatureCodec());

        return new DiffieHellmanKeyExchangeMessages(
                new MessageCodec$Entry(30, new SshMsgKexDhInitCodec(), SshMsgKexDhInit.class),
                new MessageCodec$Entry(31, new SshMsgKexDhReplyCodec(publicKeyCodec, signatureCodec),
                        SshMsgKexDhReply.class)
        );
    }

    /**
     * Creates a set of default DiffieHellmanKeyExchangeMessages using user-specified
     * provider.
     * @param provider Provider instance to use
     * @return new DiffieHellmanKeyExchangeMessages instance
     */
    public static DiffieHellmanKeyExchangeMessages defaultMessages(Provider provider) {
        PublicKeyCodec publicKeyCodec = PublicKeyCodecs.init(new PublicKeyCodec(), provider);
        SignatureCodec signatureCodec = SignatureCodecs.init(new SignatureCodec());

        return new DiffieHellmanKeyExchangeMessages(
                new MessageCodec$Entry(30, new SshMsgKexDhInitCodec(), SshMsgKexDhInit.class),
                new MessageCodec$Entry(31, new SshMsgKexDhReplyCodec(publicKeyCodec, signatureCodec),
                        SshMsgKexDhReply.class)
        );
    }

    /**
     * Instantiates a new Diffie Hellman key exchange messages.
     *
     * @param entries    the message codec entries
     */
    public DiffieHellmanKeyExchangeMessages(MessageCodec$Entry... entries) {
        Preconditions.checkNotNull(entries);
        this.entries = entries;
    }

    /**
     * Will set message codec entries to specified codec
     *
     * @param codec the codec to set
     * @return the updated codec
     */
    @Override
    public MessageCodec update(MessageCodec codec) {
        return codec.set(entries);
    }

}
