/*
 * Defines eight HMAC entries, each with a digest length and a key length in bytes, plus ALL and
 * FIPS groups of them. Its init helpers register chosen entries into a JceMacFactory. The named
 * presets (required, recommended, optional, all-client and FIPS client) each call one of the two
 * init loops with a fixed entry order. When no provider is given they use
 * SecurityProviders.getDefaultProvider(). Both loops read the static flag in
 * Mac$OperationException, so that flag decides whether one entry or every entry gets registered.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.security.SecurityProviders;

import java.security.Provider;

@SuppressWarnings("unused")
public class JceMacs {
  public static final JceMacs$Entry HMAC_SHA1;
  public static final JceMacs$Entry HMAC_SHA1_96;
  public static final JceMacs$Entry HMAC_MD5;
  public static final JceMacs$Entry HMAC_MD5_96;
  public static final JceMacs$Entry HMAC_SHA2_256;
  public static final JceMacs$Entry HMAC_SHA2_256_96;
  public static final JceMacs$Entry HMAC_SHA2_512;
  public static final JceMacs$Entry HMAC_SHA2_512_96;
  public static final JceMacs$Entry[] ALL;
  public static final JceMacs$Entry[] FIPS;

  public static JceMacFactory init(JceMacFactory macFactory, JceMacs$Entry... entries) {
    return init(macFactory, SecurityProviders.getDefaultProvider(), entries);
  }

  /**
   * Registers entries in order through JceMacs$Entry.update. When the flag is set, it returns the
   * result of set after the first entry. When the flag is clear, it registers every entry and
   * returns the macFactory passed in. With no entries it returns macFactory untouched.
   */
  public static JceMacFactory init(JceMacFactory macFactory, String providerName, JceMacs$Entry... entries) {
    boolean disabled = Mac$OperationException.isDisabled();
    int length = entries.length;
    int index = 0;

    while(index < length) {
      JceMacs$Entry entry = entries[index];
      JceMacFactory factory = entry.update(macFactory, providerName);
      if (!disabled) {
        return factory;
      }

      ++index;
    }

    return macFactory;
  }

  /**
   * Uses the same loop as the name-based overload but reads getEnabled directly, so for a given
   * flag value both overloads take the same path. For example, with the flag set and entries
   * (HMAC_SHA2_256, HMAC_SHA1_96), only HMAC_SHA2_256 is registered.
   */
  public static JceMacFactory init(JceMacFactory macFactory, Provider provider, JceMacs$Entry... entries) {
    boolean enabled = Mac$OperationException.getEnabled();
    int length = entries.length;
    int index = 0;

    while(index < length) {
      JceMacs$Entry entry = entries[index];
      JceMacFactory factory = entry.update(macFactory, provider);
      if (enabled) {
        return factory;
      }

      ++index;
    }

    return macFactory;
  }

  public static JceMacFactory initRequired(JceMacFactory macFactory) {
    return initRequired(macFactory, SecurityProviders.getDefaultProvider());
  }

  public static JceMacFactory initRequired(JceMacFactory macFactory, String providerName) {
    return init(macFactory, providerName, HMAC_SHA1);
  }

  public static JceMacFactory initRequired(JceMacFactory macFactory, Provider provider) {
    return init(macFactory, provider, HMAC_SHA1);
  }

  public static JceMacFactory initRecommended(JceMacFactory macFactory) {
    return initRecommended(macFactory, SecurityProviders.getDefaultProvider());
  }

  public static JceMacFactory initRecommended(JceMacFactory macFactory, String providerName) {
    return init(macFactory, providerName, HMAC_SHA2_256, HMAC_SHA1_96);
  }

  public static JceMacFactory initRecommended(JceMacFactory macFactory, Provider provider) {
    return init(macFactory, provider, HMAC_SHA2_256, HMAC_SHA1_96);
  }

  public static JceMacFactory initOptional(JceMacFactory macFactory) {
    return initOptional(macFactory, SecurityProviders.getDefaultProvider());
  }

  public static JceMacFactory initOptional(JceMacFactory macFactory, String providerName) {
    return init(macFactory, providerName, HMAC_SHA2_256_96, HMAC_SHA2_512, HMAC_SHA2_512_96, HMAC_MD5, HMAC_MD5_96);
  }

  public static JceMacFactory initOptional(JceMacFactory macFactory, Provider provider) {
    return init(macFactory, provider, HMAC_SHA2_256_96, HMAC_SHA2_512, HMAC_SHA2_512_96, HMAC_MD5, HMAC_MD5_96);
  }

  public static JceMacFactory initAll(JceMacFactory macFactory) {
    // Chains the three presets so required entries go in first, then recommended, then optional.
    // Each step uses the default provider and receives the factory returned by the step before it.
    return initOptional(initRecommended(initRequired(macFactory)));
  }

  public static JceMacFactory initAllClient(JceMacFactory macFactory) {
    return initAllClient(macFactory, SecurityProviders.getDefaultProvider());
  }

  public static JceMacFactory initAllClient(JceMacFactory macFactory, String providerName) {
    // After the entries are registered, adds JceMacFactory$Entry.NONE last, to the factory that
    // init returned.
    return init(macFactory, providerName, HMAC_SHA2_256, HMAC_SHA2_512, HMAC_SHA1, HMAC_SHA2_256_96, HMAC_SHA2_512_96, HMAC_SHA1_96, HMAC_MD5, HMAC_MD5_96).set(JceMacFactory$Entry.NONE);
  }

  public static JceMacFactory initAllClient(JceMacFactory macFactory, Provider provider) {
    return init(macFactory, provider, HMAC_SHA2_256, HMAC_SHA2_512, HMAC_SHA1, HMAC_SHA2_256_96, HMAC_SHA2_512_96, HMAC_SHA1_96, HMAC_MD5, HMAC_MD5_96).set(JceMacFactory$Entry.NONE);
  }

  public static JceMacFactory initFipsClient(JceMacFactory macFactory) {
    // Unlike initAllClient, this adds no NONE entry and leaves out both MD5 entries.
    return init(macFactory, SecurityProviders.getDefaultProvider(), HMAC_SHA2_256, HMAC_SHA2_256_96, HMAC_SHA2_512, HMAC_SHA2_512_96, HMAC_SHA1, HMAC_SHA1_96);
  }

  /**
   * Private constructor, since the class holds only statics.
   */
  private JceMacs() {
  }

  static {
    // Decodes the class's string table, then builds the entries from it.
    String[] decoded = new String[16];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int segmentLength = 8;
    int offset = -1;
    int key = 85;
    boolean lastPart = false;

    // Reads segments one after another. Each char is XORed with key ^ mask, where mask cycles
    // through seven values by index % 7. The char that follows a segment gives the next segment's
    // length. When the first string runs out, a second pass starts with its own length and key,
    // and lastPart ends the loop after that pass.
    while(packedLength > 0) {
      offset++;
      char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch(index % 7) {
          case 0:
            mask = 19;
            break;
          case 1:
            mask = 27;
            break;
          case 2:
            mask = 102;
            break;
          case 3:
            mask = 47;
            break;
          case 4:
            mask = 8;
            break;
          case 5:
            mask = 118;
            break;
          default:
            mask = 6;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      // Results fill the slots of decoded in segment order, so the fixed indexes used below depend
      // on that order.
      decoded[count++] = new String(chars).intern();

      if ((offset += segmentLength) < packedLength) {
        segmentLength = packed.charAt(offset);
        continue;
      }

      if (lastPart) {
        break;
      }

      packed = "";
      packedLength = packed.length();
      segmentLength = 10;
      offset = -1;
      key = 24;
      lastPart = true;
    }

    HMAC_SHA1 = new JceMacs$Entry(decoded[9], decoded[6], SecurityProviders.getDefaultProvider(), 20, 20);
    // The last two arguments are digest length and then key length. Each _96 entry cuts its digest
    // to 12 bytes but keeps its hash's full key length, for example 12 and 20 here.
    HMAC_SHA1_96 = new JceMacs$Entry(decoded[10], decoded[11], SecurityProviders.getDefaultProvider(), 12, 20);
    HMAC_MD5 = new JceMacs$Entry(decoded[0], decoded[3], SecurityProviders.getDefaultProvider(), 16, 16);
    HMAC_MD5_96 = new JceMacs$Entry(decoded[12], decoded[1], SecurityProviders.getDefaultProvider(), 12, 16);
    HMAC_SHA2_256 = new JceMacs$Entry(decoded[5], decoded[13], SecurityProviders.getDefaultProvider(), 32, 32);
    HMAC_SHA2_256_96 = new JceMacs$Entry(decoded[8], decoded[15], SecurityProviders.getDefaultProvider(), 12, 32);
    HMAC_SHA2_512 = new JceMacs$Entry(decoded[4], decoded[2], SecurityProviders.getDefaultProvider(), 64, 64);
    HMAC_SHA2_512_96 = new JceMacs$Entry(decoded[7], decoded[14], SecurityProviders.getDefaultProvider(), 12, 64);
    ALL = new JceMacs$Entry[]{HMAC_SHA1, HMAC_SHA1_96, HMAC_MD5, HMAC_MD5_96, HMAC_SHA2_256, HMAC_SHA2_256_96, HMAC_SHA2_512, HMAC_SHA2_512_96};
    // FIPS is ALL without the two MD5 entries.
    FIPS = new JceMacs$Entry[]{HMAC_SHA1, HMAC_SHA1_96, HMAC_SHA2_256, HMAC_SHA2_256_96, HMAC_SHA2_512, HMAC_SHA2_512_96};
  }
}
