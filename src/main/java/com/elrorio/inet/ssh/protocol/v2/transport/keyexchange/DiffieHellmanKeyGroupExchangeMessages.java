package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Factory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhGexGroupCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhGexInitCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhGexReplyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhGexRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexDhGexRequestOldCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodecs;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.SignatureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.SignatureCodecs;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexGroup;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexReply;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexRequestOld;
import com.elrorio.util.Preconditions;
import com.elrorio.util.security.SecurityProviders;

import java.security.Provider;

/**
 * SSHV2 Diffie Hellman key group exchange protocol messages.
 */
public class DiffieHellmanKeyGroupExchangeMessages implements MessageCodec$Factory {

    /** Message codec entries. */
    private final MessageCodec$Entry[] entries;

    /**
     * Creates a set of default DiffieHellmanKeyGroupExchangeMessages using default provider.
     * @return new DiffieHellmanKeyGroupExchangeMessages instance
     */
    public static DiffieHellmanKeyGroupExchangeMessages defaultMessages() {
        return defaultMessages(SecurityProviders.getDefaultProvider());
    }

    /**
     * Creates a set of default DiffieHellmanKeyGroupExchangeMessages using specified provider name.
     * @param providerName name of provider to use
     * @return new DiffieHellmanKeyGroupExchangeMessages instance
     */
    public static DiffieHellmanKeyGroupExchangeMessages defaultMessages(String providerName) {
        PublicKeyCodec publicKeyCodec = PublicKeyCodecs.init(new PublicKeyCodec(), providerName);
        SignatureCodec signatureCodec = SignatureCodecs.init(new SignatureCodec());

        return new DiffieHellmanKeyGroupExchangeMessages(
                new MessageCodec$Entry(30, new SshMsgKexDhGexRequestOldCodec(), SshMsgKexDhGexRequestOld.class),
                new MessageCodec$Entry(34, new SshMsgKexDhGexRequestCodec(), SshMsgKexDhGexRequest.class),
                new MessageCodec$Entry(31, new SshMsgKexDhGexGroupCodec(), SshMsgKexDhGexGroup.class),
                new MessageCodec$Entry(32, new SshMsgKexDhGexInitCodec(), SshMsgKexDhGexInit.class),
                new MessageCodec$Entry(33, new SshMsgKexDhGexReplyCodec(publicKeyCodec, signatureCodec),
                        SshMsgKexDhGexReply.class)
        );
    }

    /**
     * Creates a set of default DiffieHellmanKeyGroupExchangeMessages using user-defined provider instance.
     * @param provider Provider instance to use
     * @return new DiffieHellmanKeyGroupExchangeMessages instance
     */
    public static DiffieHellmanKeyGroupExchangeMessages defaultMessages(Provider provider) {
        PublicKeyCodec publicKeyCodec = PublicKeyCodecs.init(new PublicKeyCodec(), provider);
        SignatureCodec signatureCodec = SignatureCodecs.init(new SignatureCodec());

        return new DiffieHellmanKeyGroupExchangeMessages(
                new MessageCodec$Entry(30, new SshMsgKexDhGexRequestOldCodec(), SshMsgKexDhGexRequestOld.class),
                new MessageCodec$Entry(34, new SshMsgKexDhGexRequestCodec(), SshMsgKexDhGexRequest.class),
                new MessageCodec$Entry(31, new SshMsgKexDhGexGroupCodec(), SshMsgKexDhGexGroup.class),
                new MessageCodec$Entry(32, new SshMsgKexDhGexInitCodec(), SshMsgKexDhGexInit.class),
                new MessageCodec$Entry(33, new SshMsgKexDhGexReplyCodec(publicKeyCodec, signatureCodec),
                        SshMsgKexDhGexReply.class)
        );
    }

    /**
     * Instantiates a new Diffie Hellman key group exchange messages.
     *
     * @param entries    the message codec entries
     */
    public DiffieHellmanKeyGroupExchangeMessages(MessageCodec$Entry... entries) {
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
