/*
 * Reads and writes the SOCKS4 reply. The reply is a version byte that must be 0, a result byte, a
 * two-byte port and four IPv4 address bytes. read checks the version before decoding the remaining
 * fields into a CommandResponse, and write emits the same fields in the same order.
 */
package com.elrorio.inet.proxy.socks.protocol.v4.marshaling;

import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.ByteCodec;
import com.elrorio.util.codec.ShortFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;

public class CommandResponseCodec
implements Codec<Message> {
    /**
     * A reply carries version 0, whereas CommandRequestCodec expects 4 on requests.
     */
    private static final int version = 0;
    private static final String errorMessage;

    static {
        // Decodes the message string.
        char[] chars = "".toCharArray();
        int position = 0;
        while (true) {
            if (chars.length <= position) {
                break;
            }
            int key;
            switch (position % 7) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 89;
                    break;
                case 4:
                    key = 49;
                    break;
                case 5:
                    key = 113;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[position] = (char)(chars[position] ^ (83 ^ key));
            position++;
        }
        errorMessage = new String(chars).intern();
    }

    @Override
    public Message read(InputStream input) throws IOException {
        int version = ByteCodec.readByte(input) & 0xFF;
        String[] labelTable = MessageCodec$Entry.getLabelTable();
        // A wrong first byte stops the read before the remaining seven bytes are consumed.
        this.checkVersion(version);
        // The mask keeps the result code in the range 0 to 255.
        int result = ByteCodec.readByte(input) & 0xFF;
        int port = ShortFormat.readShort(input) & 0xFFFF;
        Inet4Address ip = InetAddressCodec.readValue(input);
        CommandResponse response = new CommandResponse(result, port, ip);
        if (labelTable != null) {
            com.elrorio.inet.ssh.protocol.messages.Message.setMarker("");
        }
        return response;
    }

    @Override
    public void write(Message message, OutputStream output) throws IOException {
        CommandResponse response = (CommandResponse)message;
        ByteCodec.writeByte((byte)version, output);
        // Only the low 8 bits of result are written, so a result of 0x15A goes out as 0x5A.
        ByteCodec.writeByte((byte)response.result, output);
        ShortFormat.writeShort((short)response.port, output);
        InetAddressCodec.writeValue(response.ip, output);
    }

    private void checkVersion(int version) throws IOException {
        if (version != 0) {
            // The exception text is the prefix followed by the version actually received.
            throw new IOException(errorMessage + version);
        }
    }
}
