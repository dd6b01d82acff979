/*
 * Negotiates a SOCKS4 connect on an already open transport. openProxy wraps the transport in input
 * and output streams, writes one connect request with the target port, IPv4 address and user name,
 * then reads one command response and fails unless it is granted. A single codec, prepared once in
 * the static initializer and shared by all instances, does the encoding and decoding. write logs
 * each message before encoding it, and read logs it after decoding, both at FINER with the local
 * and remote addresses.
 */
package com.elrorio.inet.proxy;

import com.elrorio.inet.proxy.socks.protocol.v4.marshaling.MessageCodec;
import com.elrorio.inet.proxy.socks.protocol.v4.marshaling.Messages;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandResult;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.ConnectRequest;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.Checks;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.channel.Connection;
import com.elrorio.util.net.channel.Transport;
import com.elrorio.util.net.channel.TransportInputStream;
import com.elrorio.util.net.channel.TransportOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Socks4ProxyService implements ProxyService {

    /**
     * Filled by the static initializer: index 1 prefixes the refusal error, 2 formats incoming
     * logs and 3 formats outgoing logs.
     */
    private static final String[] strings;

    private static final MessageCodec codec;

    private final Logger logger;

    public Socks4ProxyService(Logger logger) {
        Checks.notNull(logger);
        this.logger = logger;
    }

    @Override
    public Transport openProxy(Transport transport, TransportAddress address, String username, String password) throws IOException {
        TransportInputStream input = new TransportInputStream(transport);
        TransportOutputStream output = new TransportOutputStream(transport);
        // The cast requires the target to resolve to an IPv4 address, since SOCKS4 carries only
        // four address bytes; any other address type fails before anything is sent.
        write(new ConnectRequest(address.getPort(), (Inet4Address) address.inetAddress(), username), output, transport);
        CommandResponse response = read(CommandResponse.class, input, transport);
        // Any code other than the granted one aborts, and the raw code is appended to the
        // exception message.
        if (response.result != CommandResult.REQUEST_GRANTED.code) {
            throw new ProxyService$ServerException(strings[1] + response.result);
        }
        return transport;
    }

    private void write(Message message, OutputStream output, Connection transport) throws IOException {
        logOutgoing(transport, message);
        codec.write(message, output);
    }

    private <M extends Message> M read(Class<M> type, InputStream input, Connection transport) throws IOException {
        Message message = codec.read(type, input);
        logIncoming(transport, message);
        // Unchecked cast that relies on the codec having decoded the requested type.
        return (M) message;
    }

    private void logOutgoing(Connection transport, Message message) {
        // Checking the level first avoids building the formatted string when FINER is disabled.
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, String.format(strings[3], transport.localAddress(), transport.remoteAddress(), message));
        }
    }

    private void logIncoming(Connection transport, Message message) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, String.format(strings[2], transport.localAddress(), transport.remoteAddress(), message));
        }
    }

    static {
        // decodes the obfuscated string table
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Length of the first part; each later part's length is read from the character just
        // before that part.
        char partLength = '\u001d';
        int position = -1;
        int key = 42;
        boolean lastBlock = false;
        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 55;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 96;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    case 4:
                        mask = 111;
                        break;
                    case 5:
                        mask = 26;
                        break;
                    default:
                        mask = 7;
                        break;
                }
                // Each character is XORed with the block key combined with a mask picked by its
                // index modulo 7, so the masks repeat every seven characters.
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
            // When the first block runs out, a second block with its own key and first length is
            // read, and lastBlock stops the loop after it.
            lastBlock = true;
            packed = "";
            packedLength = "".length();
            partLength = '1';
            position = -1;
            key = 12;
        }
        strings = decoded;
        codec = Messages.init(new MessageCodec());
    }
}
