package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.EcPublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexEcdhInit;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;


/**
 * Reads and writes an {@link SshMsgKexEcdhInit}: the client's ephemeral key as a point of the named curve.
 */
public class SshMsgKexEcdhInitCodec implements Codec<Message> {

    private final String curveIdentifier;
    private final Object provider;

    /**
     * @param provider the provider name, a {@link java.security.Provider} or {@code null} for the default
     */
    public SshMsgKexEcdhInitCodec(String curveIdentifier, Object provider) {
        Preconditions.checkNotNull(curveIdentifier);
        this.curveIdentifier = curveIdentifier;
        this.provider = provider;
    }

    @Override
    public Message read(InputStream in) throws IOException {
        return new SshMsgKexEcdhInit(EcPublicKeyCodec.readValue(curveIdentifier, provider, in));
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        EcPublicKeyCodec.writeValue(((SshMsgKexEcdhInit) message).qc, out);
    }
}
