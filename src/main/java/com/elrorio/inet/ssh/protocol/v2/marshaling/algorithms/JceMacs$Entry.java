/*
 * Binds a named MAC algorithm and its digest and key lengths to a security provider, and registers
 * it in a JceMacFactory. The two update overloads differ only in taking a provider name or a
 * Provider.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.security.Provider;

public class JceMacs$Entry extends JceMacFactory$Entry {

    public JceMacs$Entry(String name, String algorithm, Object defaultProviderHint, int digestLength, int keyLength) {
      super(name, algorithm, defaultProviderHint, digestLength, keyLength);
    }

    /**
     * Builds a new entry with this entry's name, algorithm and lengths for the given provider,
     * then returns whatever set gives back.
     */
    public JceMacFactory update(JceMacFactory macFactory, String providerName) {
      JceMacFactory$Entry entry = JceMacFactory$Entry.entryFor(name, algorithm, providerName, digestLength, keyLength);
      return macFactory.set(entry);
    }

    public JceMacFactory update(JceMacFactory macFactory, Provider provider) {
      JceMacFactory$Entry entry = JceMacFactory$Entry.entryFor(name, algorithm, provider, digestLength, keyLength);
      return macFactory.set(entry);
    }
  }
