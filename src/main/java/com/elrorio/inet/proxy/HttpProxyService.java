package com.elrorio.inet.proxy;

import com.elrorio.inet.http.protocol.HttpClient$ServerException;
import com.elrorio.inet.http.protocol.Response;
import com.elrorio.inet.http.protocol.marshaling.ClientCodec;
import com.elrorio.inet.http.protocol.messages.ConnectRequest;
import com.elrorio.inet.http.protocol.messages.Header;
import com.elrorio.inet.http.protocol.messages.Headers;
import com.elrorio.inet.http.protocol.messages.Message;
import com.elrorio.inet.http.protocol.messages.RequestMessage;
import com.elrorio.inet.http.protocol.messages.ResponseMessage;
import com.elrorio.util.Checks;
import com.elrorio.util.Texts;
import com.elrorio.util.codec.Codec;
import com.elrorio.util.codec.DataBuffer;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.channel.CodecMessageChannel;
import com.elrorio.util.net.channel.Connection;
import com.elrorio.util.net.channel.MessageChannel;
import com.elrorio.util.net.channel.Transport;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpProxyService implements ProxyService {

    private static final String[] strings;
    private static final Codec<Message> codec;

    private final Logger logger;

    public HttpProxyService(Logger logger) {
        Checks.notNull(logger);
        this.logger = logger;
    }

    @Override
    public Transport openProxy(Transport transport, TransportAddress address, String username, String password) throws IOException {
        MessageChannel<Message> channel = new CodecMessageChannel<Message>(transport, codec);
        String uri = String.format(strings[2], address.getHost(), address.getPort());
        Header[] headers = Texts.isEmpty(username) ? new Header[0] : new Header[0];
        ConnectRequest request = new ConnectRequest(uri, strings[0], headers, new DataBuffer());
        exchange(request, channel);
        return transport;
    }

    protected Response exchange(RequestMessage request, MessageChannel<Message> channel) throws IOException {
        send(request, channel);
        return receive(channel);
    }

    protected void send(RequestMessage request, MessageChannel<Message> channel) throws IOException {
        logOutgoing(channel, request);
        channel.write(request);
    }

    protected Response receive(MessageChannel<Message> channel) throws IOException {
        ResponseMessage responseMessage = (ResponseMessage) channel.read();
        logIncoming(channel, responseMessage);
        Response response = responseFor(responseMessage);
        assertNoErrors(response);
        return response;
    }

    protected Response responseFor(ResponseMessage message) throws IOException {
        return new Response(message.protocolVersion, message.statusCode, message.reasonPhrase,
                new Headers(message.headers), new DataBuffer(), new Headers());
    }

    protected void assertNoErrors(Response response) throws IOException {
        if (response.error()) {
            throw new HttpClient$ServerException(response);
        }
    }

    private void logOutgoing(Connection transport, Message message) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, String.format(strings[1], transport.localAddress(), transport.remoteAddress(), message));
        }
    }

    private void logIncoming(Connection transport, Message message) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, String.format(strings[3], transport.localAddress(), transport.remoteAddress(), message));
        }
    }

    static {
        // decodes the obfuscated string table
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\b';
        int position = -1;
        int key = 119;
        boolean lastBlock = false;
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 44;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 19;
                        break;
                    case 4:
                        mask = 25;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 97;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            packed = "";
            packedLength = "".length();
            partLength = '\u0005';
            position = -1;
            key = 127;
        }
        strings = decoded;
        codec = ClientCodec.defaultCodec();
    }
}
