/*
 * Works out, from a client and a server key-exchange init message, which algorithm to use in each
 * SSH negotiation category: key exchange, host key format, and cipher, compression, MAC and
 * language for each direction. All ten choices are made once in the constructor, each by asking
 * the client's name list for its first common name with the server's. The results are stored in
 * final fields and only read back through getters and toString. A failed choice in any category
 * except language makes construction fail with a TransportException.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.b;

import java.util.NoSuchElementException;

public class AlgorithmSuite {
  /**
   * Both init messages are stored as given, and their getters return these same references.
   */
  private final SshMsgKexInit clientInitMsg;
  private final SshMsgKexInit serverInitMsg;
  private final String keyExchange;
  private final String serverHostKeyFormat;
  private final String clientServerCipher;
  private final String serverClientCipher;
  private final String clientServerCompr;
  private final String serverClientCompr;
  private final String clientServerMac;
  private final String serverClientMac;
  private final String clientServerLang;
  private final String serverClientLang;

  public AlgorithmSuite(SshMsgKexInit clientInitMsg, SshMsgKexInit serverInitMsg) throws TransportException {
    b.a(clientInitMsg);
    b.a(serverInitMsg);
    this.clientInitMsg = clientInitMsg;
    this.serverInitMsg = serverInitMsg;
    // Each choice runs inside this block, so any exception raised while picking a category is
    // wrapped in a TransportException. Because the fields are final, a suite is either fully
    // negotiated or never built.
    try {
      keyExchange = chooseKeyExchange();
      serverHostKeyFormat = chooseServerHostKey();
      clientServerCipher = chooseClientServerCipher();
      serverClientCipher = chooseServerClientCipher();
      clientServerCompr = chooseClientServerCompression();
      serverClientCompr = chooseServerClientCompression();
      clientServerMac = chooseClientServerMac();
      serverClientMac = chooseServerClientMac();
      clientServerLang = chooseClientServerLanguage();
      serverClientLang = chooseServerClientLanguage();
    } catch (Exception e) {
      throw new TransportException(e);
    }
  }

  private String chooseClientServerCipher() {
    return firstCommonName(clientInitMsg.getClientServerEncryptionAlgorithms(),
                           serverInitMsg.getClientServerEncryptionAlgorithms());
  }

  private String chooseClientServerCompression() {
    return firstCommonName(clientInitMsg.getClientServerCompressionAlgorithms(),
                           serverInitMsg.getClientServerCompressionAlgorithms());
  }

  /**
   * Language is the only category allowed to have no match. If no common name is found and
   * NoSuchElementException is thrown, the empty string is stored instead of failing the suite.
   */
  private String chooseClientServerLanguage() {
    try {
      return firstCommonName(clientInitMsg.getClientServerLnguages(), serverInitMsg.getClientServerLnguages());
    } catch (NoSuchElementException e) {
      return "";
    }
  }

  private String chooseClientServerMac() {
    return firstCommonName(clientInitMsg.getClientServerMacAlgorithms(), serverInitMsg.getClientServerMacAlgorithms());
  }

  private String chooseKeyExchange() {
    return firstCommonName(clientInitMsg.getKexAlgorithms(), serverInitMsg.getKexAlgorithms());
  }

  private String chooseServerClientCipher() {
    return firstCommonName(clientInitMsg.getServerClientEncryptionAlgorithms(),
                           serverInitMsg.getServerClientEncryptionAlgorithms());
  }

  private String chooseServerClientCompression() {
    return firstCommonName(clientInitMsg.getServerClientCompressionAlgorithms(),
                           serverInitMsg.getServerClientCompressionAlgorithms());
  }

  /**
   * Same fallback as the client-to-server language: a NoSuchElementException yields the empty
   * string.
   */
  private String chooseServerClientLanguage() {
    try {
      return firstCommonName(clientInitMsg.getServerClientLanguages(), serverInitMsg.getServerClientLanguages());
    } catch (NoSuchElementException e) {
      return "";
    }
  }

  private String chooseServerClientMac() {
    return firstCommonName(clientInitMsg.getServerClientMacAlgorithms(), serverInitMsg.getServerClientMacAlgorithms());
  }

  private String chooseServerHostKey() {
    return firstCommonName(clientInitMsg.getServerHostKeyAlgorithms(), serverInitMsg.getServerHostKeyAlgorithms());
  }

  /**
   * Every category passes the client's list as the receiver and the server's list as the argument.
   * The rule for which common name counts as first is set by SshNameList.getFirstCommonNameFrom.
   */
  private String firstCommonName(SshNameList clientList, SshNameList serverList) {
    return clientList.getFirstCommonNameFrom(serverList);
  }

  public SshMsgKexInit getClientInitMsg() {
    return clientInitMsg;
  }

  public String getClientServerCipher() {
    return clientServerCipher;
  }

  public String getClientServerCompr() {
    return clientServerCompr;
  }

  public String getClientServerLang() {
    return clientServerLang;
  }

  public String getClientServerMac() {
    return clientServerMac;
  }

  public String getKeyExchange() {
    return keyExchange;
  }

  /**
   * Only returns the value chosen at construction. The declared TransportException is never thrown
   * here, but callers must still handle it.
   */
  public String getServerClientCipher() throws TransportException {
    return serverClientCipher;
  }

  public String getServerClientCompr() {
    return serverClientCompr;
  }

  public String getServerClientLang() {
    return serverClientLang;
  }

  public String getServerClientMac() {
    return serverClientMac;
  }

  public String getServerHostKeyFormat() {
    return serverHostKeyFormat;
  }

  public SshMsgKexInit getServerInitMsg() {
    return serverInitMsg;
  }

  /**
   * Each negotiated value follows its own label. The label indexes are used in the fixed order 9,
   * 4, 7, 2, 6, 5, 1, 8, 3, 0, so moving a line means moving its index with it.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(labels[9]).append(keyExchange);
    sb.append(labels[4]).append(serverHostKeyFormat);
    sb.append(labels[7]).append(clientServerCipher);
    sb.append(labels[2]).append(serverClientCipher);
    sb.append(labels[6]).append(clientServerCompr);
    sb.append(labels[5]).append(serverClientCompr);
    sb.append(labels[1]).append(clientServerMac);
    sb.append(labels[8]).append(serverClientMac);
    sb.append(labels[3]).append(clientServerLang);
    sb.append(labels[0]).append(serverClientLang);
    return sb.toString();
  }

  /**
   * Ten labels decoded once when the class loads. toString uses each of the indexes 0 to 9 exactly
   * once.
   */
  private static String labels[] = {
    decodeLabel(""), decodeLabel(""), decodeLabel(""), decodeLabel(""), decodeLabel(""),
    decodeLabel(""), decodeLabel(""), decodeLabel(""), decodeLabel(""), decodeLabel(""),
  };

  // labels are stored XOR-encoded with a repeating five-character key
  private static String decodeLabel(String s) {
    // Character i is XORed with key[i % 5], so the key wraps around. For example, i = 7 uses
    // key[2] = 9. XORing with the same key again restores the input.
    char key[] = new char[]{58, 76, 9, 11, 122};
    char chars[] = s.toCharArray();
    for (int i = 0, length = chars.length; i < length; i++) {
      chars[i] = (char)(chars[i] ^ key[i % key.length]);
    }

    // Interning returns the pooled instance for equal text, so repeated decodes share one String.
    return new String(chars).intern();
  }

}
