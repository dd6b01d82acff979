/*
 * Runs one Diffie-Hellman key exchange over a Transport, either as client through runClient or as
 * server through runServer, and returns a KeyCreator built from the shared secret, the exchange
 * hash and the digest. A static initializer builds the algorithm names, message texts and the
 * group prime from XOR-masked character arrays, and the generator is fixed at 2. Each run
 * generates a local key pair, swaps public values in one init and one reply message, and derives
 * the shared secret. It then hashes both version strings, both KEXINIT messages, the host key and
 * the public values into the exchange hash. The per-run values live in instance fields, so both
 * run methods are synchronized and fill those fields in a fixed order.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.AlgorithmSuite;
import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhReply;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Checks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * Holds the state of one exchange at a time; ALGORITHM is passed to KeyExchange as this exchange's
 * name, and the static group parameters are shared by every instance.
 */
public class DHKeyExchange extends KeyExchange {

    private KeyPair keyPair = null;                     // local DH key pair
    private BigInteger exchangeE = null;                // e=g^x mod p where x is client private value
    private BigInteger exchangeF = null;                // f=g^y mod p where y is server private value
    private byte[] hostKey = null;                      // host public key
    /**
     * Obtained once in the constructor and later handed to KeyCreator, so the same MessageDigest
     * object is used for the exchange hash and by the KeyCreator; computeExchangeHash resets it
     * before hashing.
     */
    private final MessageDigest digest;              // digest of the exchange
    /**
     * Holds K in SSH mpint form with its length prefix included, which is why computeExchangeHash
     * appends it with a raw write instead of wrapping it again.
     */
    protected byte[] sharedSecret = null;               // shared secret between client and server
    protected byte[] exchangeHash = null;               // exchange hash

    private static final String keyPairAlgorithm;
    private static final String digestAlgorithm;
    private static final DHParameterSpec dhParamSpec;
    private static final BigInteger generator;
    private static final BigInteger prime;
    public static final String ALGORITHM;
    /**
     * Index use by the code below: 0 is the charset for the version strings, 1 and 2 are the class
     * names of the init and reply messages, 3 is the prefix of the unexpected-message error, 4 is
     * the host key rejection text, 5 is the system property naming the provider, and 6 holds the
     * hex digits of the prime.
     */
    private static String[] strings;

    static {
        strings = new String[7];
        // Each block in this initializer unmasks one string in place: every char is XORed with a
        // key picked by its index modulo 5, so the key repeats every five characters, and the
        // result is interned.
        final char[] strings_xor = "".toCharArray();
        int direction = 0;
        final int length_xor = strings_xor.length;
        int direction1 = 0;
        final int length1 = length_xor;
        // The bound re-reads the same fixed length on each pass, so the loop runs once per
        // character and overwrites the array as it goes.
        for (int length = length1; length > direction; length = length_xor) {
            char c;
            final int i = direction;
            final char[] charArray = strings_xor;
            final int index = direction;
            final char c1 = charArray[index];
            switch (i % 5) {
                case 0:
                    c = 104;
                    break;
                case 1:
                    c = 68;
                    break;
                case 2:
                    c = 36;
                    break;
                case 3:
                    c = 16;
                    break;
                default:
                    c = 18;
                    break;
            }
            charArray[index] = (char) (c1 ^ c);
            direction = ++direction1;
        }
        keyPairAlgorithm = new String(strings_xor).intern();

        final char[] strings_xor1 = "".toCharArray();
        int direction2 = 0;
        final int length_xor1 = strings_xor1.length;
        int direction1_2 = 0;
        final int length1_2 = length_xor1;
        for (int length2 = length1_2; length2 > direction2; length2 = length_xor1) {
            char c2;
            final int i2 = direction2;
            final char[] charArray2 = strings_xor1;
            final int index2 = direction2;
            final char c2_1 = charArray2[index2];
            switch (i2 % 5) {
                case 0:
                    c2 = 104;
                    break;
                case 1:
                    c2 = 68;
                    break;
                case 2:
                    c2 = 36;
                    break;
                case 3:
                    c2 = 16;
                    break;
                default:
                    c2 = 18;
                    break;
            }
            charArray2[index2] = (char) (c2_1 ^ c2);
            direction2 = ++direction1_2;
        }
        // Used by the constructor to look up the MessageDigest for the exchange hash.
        digestAlgorithm = new String(strings_xor1).intern();

        final char[] strings_xor2 = "".toCharArray();
        int direction3 = 0;
        final int length_xor2 = strings_xor2.length;
        int direction1_3 = 0;
        final int length1_3 = length_xor2;
        for (int length3 = length1_3; length3 > direction3; length3 = length_xor2) {
            char c3;
            final int i3 = direction3;
            final char[] charArray3 = strings_xor2;
            final int index3 = direction3;
            final char c3_1 = charArray3[index3];
            switch (i3 % 5) {
                case 0:
                    c3 = 104;
                    break;
                case 1:
                    c3 = 68;
                    break;
                case 2:
                    c3 = 36;
                    break;
                case 3:
                    c3 = 16;
                    break;
                default:
                    c3 = 18;
                    break;
            }
            charArray3[index3] = (char) (c3_1 ^ c3);
            direction3 = ++direction1_3;
        }
        // Public name passed to the KeyExchange constructor as this exchange's algorithm.
        ALGORITHM = new String(strings_xor2).intern();

        final char[] strings_xor3 = "".toCharArray();
        int direction4 = 0;
        final int length_xor3 = strings_xor3.length;
        int direction1_4 = 0;
        final int length1_4 = length_xor3;
        for (int length4 = length1_4; length4 > direction4; length4 = length_xor3) {
            char c4;
            final int i4 = direction4;
            final char[] charArray4 = strings_xor3;
            final int index4 = direction4;
            final char c4_1 = charArray4[index4];
            switch (i4 % 5) {
                case 0:
                    c4 = 104;
                    break;
                case 1:
                    c4 = 68;
                    break;
                case 2:
                    c4 = 36;
                    break;
                case 3:
                    c4 = 16;
                    break;
                default:
                    c4 = 18;
                    break;
            }
            charArray4[index4] = (char) (c4_1 ^ c4);
            direction4 = ++direction1_4;
        }
        // Used as the charset name when the client and server version strings are turned into
        // bytes for the exchange hash.
        strings[0] = new String(strings_xor3).intern();

        final char[] strings_xor4 = "".toCharArray();
        int direction5 = 0;
        final int length_xor4 = strings_xor4.length;
        int direction1_5 = 0;
        final int length1_5 = length_xor4;
        for (int length5 = length1_5; length5 > direction5; length5 = length_xor4) {
            char c5;
            final int i5 = direction5;
            final char[] charArray5 = strings_xor4;
            final int index5 = direction5;
            final char c5_1 = charArray5[index5];
            switch (i5 % 5) {
                case 0:
                    c5 = 104;
                    break;
                case 1:
                    c5 = 68;
                    break;
                case 2:
                    c5 = 36;
                    break;
                case 3:
                    c5 = 16;
                    break;
                default:
                    c5 = 18;
                    break;
            }
            charArray5[index5] = (char) (c5_1 ^ c5);
            direction5 = ++direction1_5;
        }
        // Class name registered for the DH init message type when the class has not been cached
        // yet.
        strings[1] = new String(strings_xor4).intern();

        final char[] strings_xor5 = "".toCharArray();
        int direction6 = 0;
        final int length_xor5 = strings_xor5.length;
        int direction1_6 = 0;
        final int length1_6 = length_xor5;
        for (int length6 = length1_6; length6 > direction6; length6 = length_xor5) {
            char c6;
            final int i6 = direction6;
            final char[] charArray6 = strings_xor5;
            final int index6 = direction6;
            final char c6_1 = charArray6[index6];
            switch (i6 % 5) {
                case 0:
                    c6 = 104;
                    break;
                case 1:
                    c6 = 68;
                    break;
                case 2:
                    c6 = 36;
                    break;
                case 3:
                    c6 = 16;
                    break;
                default:
                    c6 = 18;
                    break;
            }
            charArray6[index6] = (char) (c6_1 ^ c6);
            direction6 = ++direction1_6;
        }
        // Class name registered for the DH reply message type when the class has not been cached
        // yet.
        strings[2] = new String(strings_xor5).intern();

        final char[] strings_xor6 = "".toCharArray();
        int direction7 = 0;
        final int length_xor6 = strings_xor6.length;
        int direction1_7 = 0;
        final int length1_7 = length_xor6;
        for (int length7 = length1_7; length7 > direction7; length7 = length_xor6) {
            char c7;
            final int i7 = direction7;
            final char[] charArray7 = strings_xor6;
            final int index7 = direction7;
            final char c7_1 = charArray7[index7];
            switch (i7 % 5) {
                case 0:
                    c7 = 104;
                    break;
                case 1:
                    c7 = 68;
                    break;
                case 2:
                    c7 = 36;
                    break;
                case 3:
                    c7 = 16;
                    break;
                default:
                    c7 = 18;
                    break;
            }
            charArray7[index7] = (char) (c7_1 ^ c7);
            direction7 = ++direction1_7;
        }
        strings[3] = new String(strings_xor6).intern();

        final char[] strings_xor7 = "".toCharArray();
        int direction8 = 0;
        final int length_xor7 = strings_xor7.length;
        int direction1_8 = 0;
        final int length1_8 = length_xor7;
        for (int length8 = length1_8; length8 > direction8; length8 = length_xor7) {
            char c8;
            final int i8 = direction8;
            final char[] charArray8 = strings_xor7;
            final int index8 = direction8;
            final char c8_1 = charArray8[index8];
            switch (i8 % 5) {
                case 0:
                    c8 = 104;
                    break;
                case 1:
                    c8 = 68;
                    break;
                case 2:
                    c8 = 36;
                    break;
                case 3:
                    c8 = 16;
                    break;
                default:
                    c8 = 18;
                    break;
            }
            charArray8[index8] = (char) (c8_1 ^ c8);
            direction8 = ++direction1_8;
        }
        strings[4] = new String(strings_xor7).intern();

        final char[] strings_xor8 = "".toCharArray();
        int direction9 = 0;
        final int length_xor9 = strings_xor8.length;
        int direction1_9 = 0;
        final int length1_9 = length_xor9;
        for (int length9 = length1_9; length9 > direction9; length9 = length_xor9) {
            char c9;
            final int i9 = direction9;
            final char[] charArray9 = strings_xor8;
            final int index9 = direction9;
            final char c9_1 = charArray9[index9];
            switch (i9 % 5) {
                case 0:
                    c9 = 104;
                    break;
                case 1:
                    c9 = 68;
                    break;
                case 2:
                    c9 = 36;
                    break;
                case 3:
                    c9 = 16;
                    break;
                default:
                    c9 = 18;
                    break;
            }
            charArray9[index9] = (char) (c9_1 ^ c9);
            direction9 = ++direction1_9;
        }
        strings[5] = new String(strings_xor8).intern();

        final char[] strings_xor9 = "".toCharArray();
        int direction10 = 0;
        final int length_xor10 = strings_xor9.length;
        int direction1_10 = 0;
        final int length1_10 = length_xor10;
        for (int length10 = length1_10; length10 > direction10; length10 = length_xor10) {
            char c10;
            final int i10 = direction10;
            final char[] charArray10 = strings_xor9;
            final int index10 = direction10;
            final char c10_1 = charArray10[index10];
            switch (i10 % 5) {
                case 0:
                    c10 = 104;
                    break;
                case 1:
                    c10 = 68;
                    break;
                case 2:
                    c10 = 36;
                    break;
                case 3:
                    c10 = 16;
                    break;
                default:
                    c10 = 18;
                    break;
            }
            charArray10[index10] = (char) (c10_1 ^ c10);
            direction10 = ++direction1_10;
        }
        // Parsed below as base-16 digits, so it must contain only hex digits; otherwise BigInteger
        // throws NumberFormatException and class initialization fails with
        // ExceptionInInitializerError.
        strings[6] = new String(strings_xor9).intern();

        // The group uses g = 2 with prime p. dhParamSpec bundles both for the key pair generator,
        // and prime is reused on its own to range-check the peer's public value.
        generator = BigInteger.valueOf(2);
        prime = new BigInteger(strings[6],
                16);                                                // p use hex string

        dhParamSpec = new DHParameterSpec(prime, generator);

    }

    /**
     * Class constructor
     * @param transport instance of the Transport
     */
    public DHKeyExchange(Transport transport) throws KeyExchangeException {
        super(ALGORITHM, transport);

        // create digest instance
        try {
            // Any lookup failure, such as an unknown algorithm name, is wrapped so the constructor
            // throws only KeyExchangeException.
            digest = MessageDigest.getInstance(digestAlgorithm);
        } catch (Exception e) {
            throw new KeyExchangeException(e);
        }

        // Done here so both DH message types are registered with the transport before either run
        // method waits for a message.
        registerMessageTypes();
    }

    // Register messages types the transport is handling
    private void registerMessageTypes() {

    	// Unless skipChecks is set, each class is loaded by name on first use and cached in a
    	// static field shared by all instances, so later instances skip the lookup; when it is
    	// set, the cached field is passed as it stands.
    	boolean gSkip = KeyExchange.skipChecks;

        transport.registerMessage(SshMsgKexDhInit.TYPE,
            gSkip ? initMsgClass : (initMsgClass != null ? initMsgClass : (initMsgClass = loadClass(strings[1]))));

        transport.registerMessage(SshMsgKexDhReply.TYPE,
            gSkip ? replyMsgClass : (replyMsgClass != null ? replyMsgClass : (replyMsgClass = loadClass(strings[2]))));

    }

    /**
     * @param message the message to check
     * @throws KeyExchangeException
     */
    private void checkInitMessage(Message message) throws KeyExchangeException {
        // Accepts only a DH init message; anything else fails with the strings[3] prefix followed
        // by the received message's type code.
        if (message instanceof SshMsgKexDhInit) {
            return;
        }
        throw new KeyExchangeException(new StringBuffer(strings[3])
                                           .append(message.getType()).toString());
    }

    /**
     * @param message the message to check
     * @throws KeyExchangeException
     */
    private void checkReplyMessage(Message message) throws KeyExchangeException {
        // Same rule as checkInitMessage, but for the DH reply that runClient casts right after
        // this call.
        if (message instanceof SshMsgKexDhReply) {
            return;
        }
        throw new KeyExchangeException(new StringBuffer(strings[3])
                                           .append(message.getType()).toString());
    }

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so
     * registerMessageTypes can load a class inside an expression without a throws clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
    /**
     * Static caches filled lazily by registerMessageTypes and shared across every DHKeyExchange
     * instance.
     */
    static Class initMsgClass;
    static Class replyMsgClass;

    /**
     * Computes the exchange hash.
     *
     * @throws KeyExchangeException
     */
    private void computeExchangeHash() throws KeyExchangeException {

        // Preconditions: hostKey, exchangeE, exchangeF and sharedSecret must already be set by the
        // run method. The field order below must match what the peer hashes, or the host signature
        // over the result will not verify.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // The suite supplies both KEXINIT messages as they were exchanged, and they are re-encoded
        // below for hashing.
        AlgorithmSuite suite = transport.getCurrentSuite();

        try {
            // exchange hash = hash(
            // V_C || V_S ||
            // I_C || I_S ||
            // K_S ||
            // e || f || K )

            SshString.writeByteArrayTo(transport.getClientVersion().toString()
                                             .getBytes(strings[0]),
                                      baos);

            // server version
            SshString.writeByteArrayTo(transport.getServerVersion().toString()
                                             .getBytes(strings[0]),
                                      baos);

            // client KexInit
            SshString.writeByteArrayTo(encodeInitMessage(suite.getClientInitMsg()),
                                      baos);

            // server KexInit
            SshString.writeByteArrayTo(encodeInitMessage(suite.getServerInitMsg()),
                                      baos);

            // host key
            SshString.writeByteArrayTo(hostKey, baos);

            // e and f are written here as mpints, while K was already mpint-encoded by
            // computeSharedSecret and is written as it is.
            SshMpint.writeBigIntegerTo(exchangeE, baos);
            SshMpint.writeBigIntegerTo(exchangeF, baos);
            baos.write(sharedSecret);

            // Reset drops any partial input left in the shared digest, and the whole buffer is
            // then hashed in one call.
            digest.reset();
            exchangeHash = digest.digest(baos.toByteArray());

        } catch (IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    /**
     * Computes the shared secret from the peer's public value.
     *
     * @param sE the peer's public value
     * @throws KeyExchangeException
     */
    private void computeSharedSecret(BigInteger sE) throws KeyExchangeException {
        // the peer's public value must satisfy 1 < value < p-1
        if (sE == null || sE.compareTo(BigInteger.ONE) <= 0
                || sE.compareTo(prime.subtract(BigInteger.ONE)) >= 0) {
            // Null and out-of-range values stop here, before modPow. With p = 23, the values 0, 1,
            // 22 and 23 are rejected and 2 through 21 pass; values 1 and p-1 would make K only 1
            // or p-1.
            throw new KeyExchangeException("Invalid DH public value");
        }

        // compute shared secret

        BigInteger sharedSecretS = sE
                .modPow(((DHPrivateKey) keyPair.getPrivate()).getX(), prime);

        // K = sE^x mod p uses the local private exponent x from keyPair. It is stored in mpint
        // form so that the exchange hash and KeyCreator get the same bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            SshMpint.writeBigIntegerTo(sharedSecretS, baos);
            sharedSecret = baos.toByteArray();

        } catch (IOException e) {
            throw new KeyExchangeException(e);
        }

    }

    /**
     * Serializes a KEXINIT message.
     *
     * @param msg the message to serialize
     * @throws IOException
     */
    private byte[] encodeInitMessage(SshMsgKexInit msg) throws IOException {
        // Uses the message's own writeTo, so the hash covers exactly the bytes that encoding
        // produces.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        msg.writeTo(baos);
        return baos.toByteArray();

    }

    /**
     * Generates the local DH key pair.
     *
     * @throws KeyExchangeException
     */
    private void generateKeyPair() throws KeyExchangeException {

    	boolean gSkip = KeyExchange.skipChecks;

    	try {
            KeyPairGenerator kpg = null;
            // The provider name comes from a system property. If it is set and not blank, that
            // provider is requested; if it is absent or blank, the default provider lookup is
            // used.
            String provider = System.getProperties().getProperty(strings[5]);

            if (gSkip) {
                kpg = KeyPairGenerator.getInstance(provider);
            } else if (provider != null) {
	                if (provider.trim().length() != 0) {
	                kpg = KeyPairGenerator.getInstance(keyPairAlgorithm,
	                                                   provider);
	            } else {
	                kpg = KeyPairGenerator.getInstance(keyPairAlgorithm);
	            }
            } else {
                    kpg = KeyPairGenerator.getInstance(keyPairAlgorithm);
            }

            // Binds the generator to the static p and g so the local key uses the same group that
            // the peer's value is checked against.
            kpg.initialize(dhParamSpec);

            // Key pairs are generated again until the public value y lies strictly between 1 and
            // p. With p = 23, y = 1 or y = 23 starts a new pass, while y = 5 returns.
            nextPair:
            while(true) {
                keyPair = kpg.genKeyPair();

                BigInteger y = ((DHPublicKey) keyPair.getPublic()).getY();

                int cmp = y.compareTo(BigInteger.ONE);
                do {
                    if (cmp <= 0) {
                        continue nextPair;
                    }
                    cmp = y.compareTo(prime);
                } while (gSkip);

                if (cmp < 0)
                {
                	return;
                }
            }
        } catch (Exception e) {
            // Failures in provider lookup, initialization or generation all surface as
            // KeyExchangeException.
            throw new KeyExchangeException(e);
        }

    }

    /**
     * Run key exchange as client
     *
     * @param validateSignature whether to verify the server signature
     * @param kf KeyFormat.
     * @return KeyCreator computed.
     * @throws IOException
     */
    public synchronized KeyCreator runClient(boolean validateSignature,
                                             KeyFormat kf) throws IOException {
    	boolean gSkip = KeyExchange.skipChecks;

        // Client order: generate x and e, send e, wait for the reply, derive K from f, check the
        // host key, hash, then verify the signature over that hash. K must exist before hashing,
        // and the hash must exist before verifying.
        generateKeyPair();

        exchangeE = ((DHPublicKey) keyPair.getPublic()).getY();

        SshMsgKexDhInit dkInit = new SshMsgKexDhInit(exchangeE);
        transport.sendMessage(dkInit);
        Message msg = transport.receiveMessage();
        // Any message other than a DH reply ends the run here, before its fields are read.
        checkReplyMessage(msg);
        SshMsgKexDhReply msgReply = (SshMsgKexDhReply) msg;

        exchangeF = msgReply.getF();
        // f is range-checked inside computeSharedSecret before it is raised to x.
        computeSharedSecret(exchangeF);

        hostKey = msgReply.getServerHostKey();
        // A rejected host key throws TransportException here, before any hashing or signature
        // work.
        verifyHostKey();

        computeExchangeHash();

        // The reply's signature is checked against the exchange hash, using the key parsed from
        // hostKey, only when validateSignature is true.
        if (validateSignature) {
            kf.verifySignature(kf.getSignatureFrom(msgReply.getSignature()),
                               exchangeHash, kf.getKeyFrom(hostKey));
        }
        // The same digest object that produced the exchange hash goes to KeyCreator together with
        // K and H.
        KeyCreator kc = new KeyCreator(sharedSecret, exchangeHash, digest);
        if (Checks.active)
        	skipChecks = !gSkip;
        return kc;
    }

    /**
     * Run key exchange as server
     *
     * @param hostKeyPair the host keypair
     * @param kf the host KeyFormat
     * @return KeyCreator computed
     * @throws IOException
     */
    public synchronized KeyCreator runServer(KeyPair hostKeyPair, KeyFormat kf)
            throws IOException {
    	boolean gSkip = KeyExchange.skipChecks;

        // Server order: generate y and f, wait for the client's e, derive K, encode the host
        // public key, hash, sign the hash, then send f with the signature. f is set before
        // receiving because the hash needs both values.
        generateKeyPair();

        exchangeF = ((DHPublicKey) keyPair.getPublic()).getY();
        Message msg = transport.receiveMessage();
        // A message other than a DH init aborts the run before e is read.
        checkInitMessage(msg);

        exchangeE = ((SshMsgKexDhInit) msg).getE();
        computeSharedSecret(exchangeE);

        // hostKey is the KeyFormat encoding of the host public key, the same blob the client
        // hashes as K_S and passes to its verifier.
        hostKey = kf.format(hostKeyPair.getPublic());
        computeExchangeHash();

        // compute signature on exchange host
        byte[] hostSignature = kf.sign(exchangeHash,
                                       hostKeyPair.getPrivate());

        // The reply carries the host key blob, f and the signature over the exchange hash, the
        // three values runClient reads back.
        SshMsgKexDhReply msgReply = new SshMsgKexDhReply(hostKey,
                exchangeF,
                hostSignature);

        // The reply is sent before the KeyCreator is built, so a send failure leaves no KeyCreator
        // returned.
        transport.sendMessage(msgReply);

        KeyCreator kc = new KeyCreator(sharedSecret, exchangeHash, digest);
        if (gSkip)
        	Checks.active = !Checks.active;
        return kc;
    }

    /**
     * @throws TransportException
     */
    private void verifyHostKey() throws TransportException {
        // The verifier gets the peer's socket address together with the raw host key bytes from
        // the reply; a false result ends the exchange with the strings[4] text.
        if (!transport.getHostKeyVerifier()
                .isValidKey(transport.getSocket().getInetAddress(), hostKey)) {
            throw new TransportException(strings[4]);
        }
    }
}
