/*
 * Supplies the message codecs for the ECDH key-exchange messages numbered 30 (init) and 31
 * (reply). The static defaultMessages overloads build both codecs for a curve and a provider. The
 * Object overload dispatches on the provider's runtime type and falls back to the default-provider
 * overload when it is neither String nor Provider. An instance holds the resulting entries and
 * installs them into a MessageCodec when update is called.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Factory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexEcdhInitCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexEcdhReplyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodecs;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.SignatureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.SignatureCodecs;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexEcdhInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexEcdhReply;
import com.elrorio.util.Preconditions;
import com.elrorio.util.security.SecurityProviders;

import java.security.Provider;

public class EcDiffieHellmanKeyExchangeMessages implements MessageCodec$Factory {
   /**
    * Stored as passed, without a copy, so later changes to the caller's array show up here.
    */
   private final MessageCodec$Entry[] codecEntries;

   public static EcDiffieHellmanKeyExchangeMessages defaultMessages(String curveIdentifier) {
      return defaultMessages(curveIdentifier, SecurityProviders.getDefaultProvider());
   }

   public static EcDiffieHellmanKeyExchangeMessages defaultMessages(String curveIdentifier, Object provider) {
      // A null provider matches neither instanceof test and therefore takes the default-provider
      // branch.
      return provider instanceof String ? defaultMessages(curveIdentifier, (String)provider) : (provider instanceof Provider ? defaultMessages(curveIdentifier, (Provider)provider) : defaultMessages(curveIdentifier));
   }

   public static EcDiffieHellmanKeyExchangeMessages defaultMessages(String curveIdentifier, String provider) {
      PublicKeyCodec publicKeyCodec = PublicKeyCodecs.init(new PublicKeyCodec(), provider);
      SignatureCodec signatureCodec = SignatureCodecs.init(new SignatureCodec());
      // The reply codec is given the public-key and signature codecs built just above, while the
      // init codec takes only the curve and provider.
      return new EcDiffieHellmanKeyExchangeMessages(new MessageCodec$Entry(30, new SshMsgKexEcdhInitCodec(curveIdentifier, provider), SshMsgKexEcdhInit.class), new MessageCodec$Entry(31, new SshMsgKexEcdhReplyCodec(publicKeyCodec, signatureCodec, curveIdentifier, provider), SshMsgKexEcdhReply.class));
   }

   public static EcDiffieHellmanKeyExchangeMessages defaultMessages(String curveIdentifier, Provider provider) {
      PublicKeyCodec publicKeyCodec = PublicKeyCodecs.init(new PublicKeyCodec(), provider);
      SignatureCodec signatureCodec = SignatureCodecs.init(new SignatureCodec());
      // Builds the same two entries as the String overload, with the Provider instance passed
      // through in place of the name.
      return new EcDiffieHellmanKeyExchangeMessages(new MessageCodec$Entry(30, new SshMsgKexEcdhInitCodec(curveIdentifier, provider), SshMsgKexEcdhInit.class), new MessageCodec$Entry(31, new SshMsgKexEcdhReplyCodec(publicKeyCodec, signatureCodec, curveIdentifier, provider), SshMsgKexEcdhReply.class));
   }

   public EcDiffieHellmanKeyExchangeMessages(MessageCodec$Entry... codecEntries) {
      Preconditions.checkNotNull(codecEntries);
      this.codecEntries = codecEntries;
   }

   @Override
   public MessageCodec update(MessageCodec codec) {
      // Returns whatever set returns after it receives all entries at once.
      return codec.set(this.codecEntries);
   }
}
