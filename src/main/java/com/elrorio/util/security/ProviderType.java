package com.elrorio.util.security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Provider;

/**
 * The security providers that {@link SecurityProviders} hands out: the default one is Bouncy
 * Castle's; no alternate provider is available here.
 */
public enum ProviderType {

    DEFAULT(new BouncyCastleProvider()),
    ALTERNATE(null);

    public final Provider provider;

    ProviderType(Provider provider) {
        this.provider = provider;
    }
}
