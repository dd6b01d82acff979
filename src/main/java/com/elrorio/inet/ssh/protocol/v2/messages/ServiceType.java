package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.util.Preconditions;

/**
 * A service asked for by an {@link SshMsgServiceRequest} and granted by an {@link SshMsgServiceAccept}, by its name.
 */
public class ServiceType {

    public final String name;

    public ServiceType(String name) {
        Preconditions.checkNotNull(name);
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
