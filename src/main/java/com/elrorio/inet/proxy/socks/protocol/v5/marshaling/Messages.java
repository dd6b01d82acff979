/*
 * Registers every SOCKS 5 message class on a MessageCodec. The authentication messages get their
 * own codecs. The three command requests share one CommandRequestCodec, which writes the command
 * header and picks the field codec by code. Command replies use CommandResponseCodec.
 */
package com.elrorio.inet.proxy.socks.protocol.v5.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v5.messages.AssociateUdpRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.BindRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.ConnectRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationResponse;

public class Messages {

    public static MessageCodec init(MessageCodec codec) {
        // Codes 1, 2 and 3 are the RFC 1928 CONNECT, BIND and UDP ASSOCIATE commands; each class
        // is tied to its code here so that write can find it.
        CommandRequestCodec commands = new CommandRequestCodec()
                .set(1, ConnectRequest.class, new ConnectRequestCodec())
                .set(2, BindRequest.class, new BindRequestCodec())
                .set(3, AssociateUdpRequest.class, new AssociateUdpRequestCodec());
        // Returns the same codec it was given, so calls can be chained. Any class registered on it
        // before keeps its codec unless it is named here.
        return codec.set(new AuthenticationMethodRequestCodec(), AuthenticationMethodRequest.class)
                .set(new AuthenticationMethodResponseCodec(), AuthenticationMethodResponse.class)
                .set(new PasswordAuthenticationRequestCodec(), PasswordAuthenticationRequest.class)
                .set(new PasswordAuthenticationResponseCodec(), PasswordAuthenticationResponse.class)
                .set(commands, ConnectRequest.class, BindRequest.class, AssociateUdpRequest.class)
                .set(new CommandResponseCodec(), CommandResponse.class);
    }

    private Messages() {
    }
}
