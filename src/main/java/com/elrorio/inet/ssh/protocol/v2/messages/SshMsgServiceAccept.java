package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.i.connection.WritableMessageConnection;

/**
 * This class corresponds to an SSH_MSG_SERVICE_ACCEPT.
 *
 * <pre>
 * 10.  Service Request Protocol
 *
 * 10.1.  Requesting a Service
 *
 * When the key exchange is complete, the client requests a service.
 *
 *    byte      SSH_MSG_SERVICE_REQUEST
 *    string    service name
 *
 * Similarly to names in SSH_MSG_KEXINIT, the service name MUST be used
 * here.  Service names follow the DNS convention if there is any
 * possibility of domain-specific services outside the scope of this
 * document.
 *
 * 10.2.  Service Accept
 *
 * If the service is supported, the server responds with:
 *
 *    byte      SSH_MSG_SERVICE_ACCEPT
 *    string    service name
 * </pre>
 */
public class SshMsgServiceAccept extends Message<SshMsgServiceAccept$Handler> {

    /**
     * the requested service name
     */
    public final String serviceName;

    private static final String TO_STRING_PREFIX;

    // decodes the text prefix used by toString()
    static {
        char[] chars = "".toCharArray();
        int key = 4;
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 70;
                    break;
                case 1:
                    mask = 18;
                    break;
                case 2:
                    mask = 16;
                    break;
                case 3:
                    mask = 16;
                    break;
                case 4:
                    mask = 18;
                    break;
                case 5:
                    mask = 87;
                    break;
                default:
                    mask = 43;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        TO_STRING_PREFIX = new String(chars).intern();
    }

    /**
     * Constructs an {@code SshMsgServiceAccept} with a specified service name.
     *
     * @param serviceName the service name
     * @see ServiceType
     */
    public SshMsgServiceAccept(String serviceName) {
        Preconditions.checkNotNull(serviceName);
        this.serviceName = serviceName;
    }

    /**
     * Constructs an {@code SshMsgServiceAccept} with a specified service type.
     *
     * @param serviceType the service type
     * @see ServiceType
     */
    public SshMsgServiceAccept(ServiceType serviceType) {
        this(serviceType.name);
    }

    @Override
    public Class handlerClass() {
        return SshMsgServiceAccept$Handler.class;
    }

    @Override
    public void accept(SshMsgServiceAccept$Handler handler, WritableMessageConnection msgConn) {
        handler.handle(this, msgConn);
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + serviceName + '\'' + '}';
    }
}
