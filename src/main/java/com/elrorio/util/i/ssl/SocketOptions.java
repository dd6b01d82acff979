package com.elrorio.util.i.ssl;

import com.elrorio.util.Time;

import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketException;

public class SocketOptions {

    private static final String[] strings;

    // Decodes the string table used by toString().
    static {
        String[] values = new String[8];
        java.util.Arrays.fill(values, "");
        int index = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\f';
        int offset = -1;
        int key = 103;
        boolean lastBlock = false;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 45;
                        break;
                    case 1:
                        mask = 125;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 119;
                        break;
                    case 4:
                        mask = 90;
                        break;
                    case 5:
                        mask = 124;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            values[index++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\u000f';
            offset = -1;
            key = 66;
            lastBlock = true;
        }
        strings = values;
    }
    public static SocketOptions defaults() {
        return new SocketOptions(true, null, null, null, true, null, null, null);
    }
    public final boolean reuseAddress;
    public final Integer receiveBufferSize;
    public final Integer sendBufferSize;
    public final Integer trafficClass;

    public final Boolean tcpNoDelay;

    public final Boolean keepAlive;
    public final Time soLinger;
    public final Time soTimeout;

    public SocketOptions(
            boolean reuseAddress,
            Integer receiveBufferSize,
            Integer sendBufferSize,
            Integer trafficClass,
            Boolean tcpNoDelay,
            Boolean keepAlive,
            Time soLinger,
            Time soTimeout) {

        this.reuseAddress = reuseAddress;
        this.receiveBufferSize = receiveBufferSize;
        this.sendBufferSize = sendBufferSize;
        this.trafficClass = trafficClass;
        this.tcpNoDelay = tcpNoDelay;
        this.keepAlive = keepAlive;
        this.soLinger = soLinger;
        this.soTimeout = soTimeout;
    }

    public Socket configure(Socket socket) throws SocketException {
        if (reuseAddress) {
            socket.setReuseAddress(true);
        }
        if (receiveBufferSize != null) {
            socket.setReceiveBufferSize(receiveBufferSize);
        }
        if (sendBufferSize != null) {
            socket.setSendBufferSize(sendBufferSize);
        }
        if (trafficClass != null) {
            socket.setTrafficClass(trafficClass);
        }
        if (tcpNoDelay != null) {
            socket.setTcpNoDelay(tcpNoDelay);
        }
        if (keepAlive != null) {
            socket.setKeepAlive(keepAlive);
        }
        if (soLinger != null) {
            socket.setSoLinger(true, (int) soLinger.toSeconds());
        }
        if (soTimeout != null) {
            socket.setSoTimeout((int) soTimeout.toMillis());
        }
        return socket;
    }

    public DatagramSocket configure(DatagramSocket socket) throws SocketException {
        if (reuseAddress) {
            socket.setReuseAddress(true);
        }
        if (receiveBufferSize != null) {
            socket.setReceiveBufferSize(receiveBufferSize);
        }
        if (sendBufferSize != null) {
            socket.setSendBufferSize(sendBufferSize);
        }
        if (trafficClass != null) {
            socket.setTrafficClass(trafficClass);
        }
        if (soTimeout != null) {
            socket.setSoTimeout((int) soTimeout.toMillis());
        }
        return socket;
    }

    @Override
    public String toString() {
        return strings[4] + reuseAddress +
                strings[1] + receiveBufferSize +
                strings[5] + sendBufferSize +
                strings[6] + trafficClass +
                strings[3] + tcpNoDelay +
                strings[2] + keepAlive +
                strings[7] + soLinger +
                strings[0] + soTimeout +
                '}';
    }
}
