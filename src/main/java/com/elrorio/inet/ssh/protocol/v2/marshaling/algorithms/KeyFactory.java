/*
 * Derives session key material from a shared secret, an exchange hash and a session id through a
 * supplied Digest. Each of the six public methods passes its own one-byte tag to deriveKey.
 * deriveKey hashes the inputs once, then returns the digest as is, cuts it to size, or lengthens
 * it through expandKey. Every call resets and reuses the same Digest instance.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.crypto.Digest;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.ByteQueue;

import java.io.IOException;
import java.util.Arrays;

public class KeyFactory {
  /**
   * The six tags are the consecutive bytes 65 to 70, one per key kind, so each kind hashes a
   * different input.
   */
  private static final byte ivClientToServerTag = (byte) 65;
  private static final byte ivServerToClientTag = (byte) 66;
  private static final byte encryptionKeyClientToServerTag = (byte) 67;
  private static final byte encryptionKeyServerToClientTag = (byte) 68;
  private static final byte integrityKeyClientToServerTag = (byte) 69;
  private static final byte integrityKeyServerToClientTag = (byte) 70;
  private final Digest hashFactory;
  private final byte[] sharedSecret;
  private final byte[] exchangeHash;
  private final byte[] sessionId;
  private static final String[] messages;

  /**
   * Rejects a null argument before storing it. The arrays are kept by reference, not copied, so
   * later changes by the caller reach every derived key.
   */
  public KeyFactory(Digest hashFactory, byte[] sharedSecret, byte[] exchangeHash, byte[] sessionId) {
    Preconditions.checkNotNull(hashFactory);
    this.hashFactory = hashFactory;
    Preconditions.checkNotNull(sharedSecret);
    this.sharedSecret = sharedSecret;
    Preconditions.checkNotNull(exchangeHash);
    this.exchangeHash = exchangeHash;
    Preconditions.checkNotNull(sessionId);
    this.sessionId = sessionId;
  }

  public byte[] ivClientToServer(int size) throws Exception {
    return this.deriveKey(ivClientToServerTag, size);
  }

  public byte[] ivServerToClient(int size) throws Exception {
    return this.deriveKey(ivServerToClientTag, size);
  }

  public byte[] encryptionKeyClientToServer(int size) throws Exception {
    return this.deriveKey(encryptionKeyClientToServerTag, size);
  }

  public byte[] encryptionKeyServerToClient(int size) throws Exception {
    return this.deriveKey(encryptionKeyServerToClientTag, size);
  }

  public byte[] integrityKeyClientToServer(int size) throws Exception {
    return this.deriveKey(integrityKeyClientToServerTag, size);
  }

  public byte[] integrityKeyServerToClient(int size) throws Exception {
    return this.deriveKey(integrityKeyServerToClientTag, size);
  }

  @Override
  public String toString() {
    // Prints the digest and the session id but writes *** in place of the secret and the exchange
    // hash. The labels come from messages.
    return new StringBuilder().append(messages[1]).append(this.hashFactory).append(messages[2]).append("***").append(messages[4]).append("***").append(messages[3]).append(Arrays.toString(this.sessionId)).append('}').toString();
  }

  private byte[] deriveKey(byte tag, int size) throws Exception {
    // Hashes in this order: secret, exchange hash, tag, session id. The reset clears any state
    // left in the shared Digest.
    byte[] key = this.hashFactory.reset().update(this.sharedSecret).update(this.exchangeHash).update(tag).update(this.sessionId).digest();
    if (key.length == size) {
      return key;
    } else {
      // Example with a 32-byte digest: size 16 is cut to the first bytes, size 32 returns the
      // digest itself, and size 40 goes to expandKey.
      return key.length > size ? this.truncate(key, size) : this.expandKey(key, size);
    }
  }

  private byte[] truncate(byte[] key, int size) {
    return ArrayUtils.copy(key, new byte[size]);
  }

  private byte[] expandKey(byte[] key, int size) throws Exception {
    boolean enabled = Mac$OperationException.getEnabled();
    ByteQueue queue = new ByteQueue();

    try {
      queue.write(key);

      // Each further block hashes the secret, the exchange hash and all key material so far.
      for(; queue.size() < size; queue.write(this.hashFactory.reset().update(this.sharedSecret).update(this.exchangeHash).update(queue.getBuffer(), 0, queue.size()).digest())) {
        if (enabled) {
          break;
        }
      }

      // Fills a fresh array of exactly size bytes from the start of the buffer.
      return ArrayUtils.copy(queue.getBuffer(), new byte[size]);
    } catch (IOException e) {
      // An IOException from the queue is rethrown unchecked, with messages[0] as its text.
      throw new RuntimeException(messages[0], e);
    }
  }

  static {
    // Decodes the class's string table.
    String[] decoded = new String[5];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int segmentLength = 40;
    int offset = -1;
    int key = 85;
    boolean lastPart = false;

    // Uses the same segment scheme as JceMacs, with its own masks, lengths and keys. The five
    // results serve toString and expandKey.
    while(packedLength > 0) {
      offset++;
      char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch(index % 7) {
          case 0:
            mask = 46;
            break;
          case 1:
            mask = 48;
            break;
          case 2:
            mask = 127;
            break;
          case 3:
            mask = 47;
            break;
          case 4:
            mask = 30;
            break;
          case 5:
            mask = 69;
            break;
          default:
            mask = 41;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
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
      segmentLength = 12;
      offset = -1;
      key = 111;
      lastPart = true;
    }

    messages = decoded;
  }
}
