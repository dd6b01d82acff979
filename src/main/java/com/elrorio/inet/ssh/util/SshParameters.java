/*
 * Holds mutable connection settings that a constructor and setters fill and getters read back.
 * Hostname and username are required and checked at construction. Every other setting has a
 * default: port 22, the NULL host key verifier, zero timeouts and null or zero for the rest.
 * Credentials may be a password, a key pair loaded by setPrivateKey, or a ClientAuthentication;
 * each is stored independently and none is chosen here.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.protocol.v2.authentication.ClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.messages.PublicKeyAlgorithm;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;

/**
 * The settings of an SSH connection: the server, the user and the credentials (a password, a key
 * pair read from a private key file, or a client authentication), the host key verifier, the
 * timeouts in milliseconds (0: none), the socket options and the proxy.
 */
public class SshParameters {

    private static final int DEFAULT_PORT = 22;

    private String hostname;
    /**
     * Starts at 22, but the four-argument constructor overwrites it with whatever port it
     * receives, without a range check.
     */
    private int port = DEFAULT_PORT;
    private String username;
    private String password;
    private KeyPair keyPair;
    private ClientAuthentication clientAuthentication;
    /**
     * Defaults to the NULL verifier rather than null, so the getter returns a non-null value
     * unless setHostKeyVerifier was given null.
     */
    private HostKeyVerificationService hostKeyVerifier = HostKeyVerificationService.NULL;
    private long connectionTimeout;
    private long readingTimeout;
    /**
     * Boxed so they can be null, which they are until a setter stores a value.
     */
    private Integer socketTrafficClass;
    private Boolean tcpNoDelay;
    private String proxyType;
    private String proxyHost;
    private int proxyPort;
    private String proxyUsername;
    private String proxyPassword;

    public SshParameters(String hostname, int port, String username, String password) {
        // Hostname and username must be non-null; password is not checked and may be null.
        Preconditions.checkNotNull(hostname);
        this.hostname = hostname;
        this.port = port;
        Preconditions.checkNotNull(username);
        this.username = username;
        this.password = password;
    }

    /**
     * Delegates with port 22, so the same null checks apply.
     */
    public SshParameters(String hostname, String username, String password) {
        this(hostname, DEFAULT_PORT, username, password);
    }

    public SshParameters(SshParameters other) {
        // Goes through the main constructor first, so a copy re-runs the hostname and username
        // checks. The remaining fields are then assigned one by one, and referenced objects such
        // as the key pair and verifier are shared with the source, not cloned.
        this(other.hostname, other.port, other.username, other.password);
        keyPair = other.keyPair;
        clientAuthentication = other.clientAuthentication;
        hostKeyVerifier = other.hostKeyVerifier;
        connectionTimeout = other.connectionTimeout;
        readingTimeout = other.readingTimeout;
        socketTrafficClass = other.socketTrafficClass;
        tcpNoDelay = other.tcpNoDelay;
        proxyType = other.proxyType;
        proxyHost = other.proxyHost;
        proxyPort = other.proxyPort;
        proxyUsername = other.proxyUsername;
        proxyPassword = other.proxyPassword;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    /**
     * Reads the key pair of an unencrypted private key file in any format that
     * {@link KeyPairAssembler} reads.
     *
     * @throws IllegalArgumentException if the file cannot be read as a key
     */
    public void setPrivateKey(File privateKey) {
        try {
            // Only an IOException is wrapped, keeping its message and cause. On any failure the
            // assignment is skipped, so the previous keyPair stays in place.
            keyPair = new KeyPairAssembler().restoreKeyPair(privateKey, "");
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Returns the algorithm of the key pair's public key, or null if there is no key pair or none
     * matches it.
     */
    public PublicKeyAlgorithm getPublicKeyAlgorithm() {
        // Walks the constants in declaration order and returns the first whose keyAlgorithm equals
        // the public key's algorithm name, so if two share a name the earlier one wins. With no
        // key pair the check fails on every pass and the method returns null.
        for (PublicKeyAlgorithm algorithm : PublicKeyAlgorithm.values()) {
            if (keyPair != null && algorithm.keyAlgorithm.equals(keyPair.getPublic().getAlgorithm())) {
                return algorithm;
            }
        }
        return null;
    }

    public ClientAuthentication getClientAuthentication() {
        return clientAuthentication;
    }

    public void setClientAuthentication(ClientAuthentication clientAuthentication) {
        this.clientAuthentication = clientAuthentication;
    }

    public HostKeyVerificationService getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public void setHostKeyVerifier(HostKeyVerificationService hostKeyVerifier) {
        this.hostKeyVerifier = hostKeyVerifier;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public long getReadingTimeout() {
        return readingTimeout;
    }

    public void setReadingTimeout(long readingTimeout) {
        this.readingTimeout = readingTimeout;
    }

    public Integer getSocketTrafficClass() {
        return socketTrafficClass;
    }

    public void setSocketTrafficClass(Integer socketTrafficClass) {
        this.socketTrafficClass = socketTrafficClass;
    }

    public Boolean getTcpNoDelay() {
        return tcpNoDelay;
    }

    public void setTcpNoDelay(Boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    /**
     * The only setter for the five proxy fields, which replaces all of them at once; nulls and
     * port 0 put them back to their initial values.
     */
    public void setProxy(String proxyType, String proxyHost, int proxyPort, String proxyUsername,
            String proxyPassword) {
        this.proxyType = proxyType;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    public String getProxyType() {
        return proxyType;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }
}
