package com.elrorio.crypto;

import com.elrorio.util.Preconditions;

import java.security.MessageDigest;
import java.security.Provider;

/**
 * This is a {@link Digest} implementation wrapping
 * {@link java.security.MessageDigest}.
 * <p>
 * Use one of the two static <code>create</code> methods to create
 * fully initialized instances. Both accept a string containing
 * expected digest algorithm name as defined in
 * {@link java.security.MessageDigest#getInstance(String)},
 * and the implementation provider. The method that
 * specifies the provider by string requires provider to be registered
 * in the installed Provider repository. See
 * {@link java.security.MessageDigest#getInstance(String, String)}.
 * The method that specifies the provider as the actual instance
 * of java.security.Provider class uses that instance directly.
 * If you pass null to the second parameter, either method will proceed as
 * if there is no preferred provider and will pass request to the
 * regular {@link java.security.MessageDigest#getInstance(String)}.
 */
public class MessageDigestAdapter implements Digest {


    /**
     * Creates a new <code>MessageDigestAdapter</code> instance
     * wrapping the underlying message digest implementation using the
     * provider specified by name.
     *
     * @param digestAlgorithm identifier of the algorithm to be provided by
     * <code>MessageDigest</code>.
     *
     * @param providerName    textual name of the provider, or null for none.
     *
     * @return fully initialized <code>MessageDigestAdapter</code> instance.
     *
     * @throws Exception if there is a problem instantiating the
     *                    <code>MessageDigest</code> implementation from the provider.
     */

    public static MessageDigestAdapter createWithProviderName(String digestAlgorithm, String providerName) throws Exception {
        MessageDigest messageDigest = null;
        try {
            messageDigest = providerName != null
                    ? MessageDigest.getInstance(digestAlgorithm, providerName)
                    : MessageDigest.getInstance(digestAlgorithm);
        } catch (Exception e) {
            throw wrap(e);
        }
        return new MessageDigestAdapter(messageDigest);
    }


    /**
     * Creates a new <code>MessageDigestAdapter</code> instance
     * wrapping the underlying message digest implementation using the
     * provider specified by the {@link java.security.Provider} instance.
     *
     * @param digestAlgorithm identifier of the algorithm to be provided by
     * <code>MessageDigest</code>.
     * @param provider        a {@link java.security.Provider} instance.
     * If <code>provider</code> is null, this implementation returns a
     * <code>MessageDigestAdapter</code> instance initialized with the regular
     * {@link java.security.MessageDigest#getInstance(String)}.
     *
     * @return fully initialized <code>MessageDigestAdapter</code>
     * instance.
     *
     * @throws Exception if there is a problem instantiating the
     *                   <code>MessageDigest</code> implementation from the provider.
     */
    public static MessageDigestAdapter createWithProvider(String digestAlgorithm, Provider provider) throws Exception {
        MessageDigest messageDigest = null;
        try {
            messageDigest = provider != null
                    ? MessageDigest.getInstance(digestAlgorithm, provider)
                    : MessageDigest.getInstance(digestAlgorithm);
        } catch (Exception e) {
            throw wrap(e);
        }
        return new MessageDigestAdapter(messageDigest);
    }


    /**
     * Constructs a new {@link Digest} instance wrapping the
     * constructor's argument.
     *
     * @param digest an instance of
     * <code>java.security.MessageDigest</code> to be wrapped by
     * this one.
     */
    public MessageDigestAdapter(MessageDigest digest) {
        Preconditions.checkNotNull(digest);
        this.digest = digest;
    }


    /**
     * See the interface description for details.
     *
     * @see Digest#getDigestLength
     */
    @Override
    public int getDigestLength() {
        return digest.getDigestLength();
    }

    /**
     * See the interface description for details.
     *
     * @see Digest#reset
     */
    @Override
    public Digest reset() {
        digest.reset();
        return this;
    }

    /**
     * See the interface description for details.
     *
     * @see Digest#update(byte)
     */

    @Override
    public Digest update(byte data) {
        digest.update(data);
        return this;
    }

    /**
     * See the interface description for details.
     *
     * @see Digest#update(byte[])
     */
    @Override
    public Digest update(byte[] data) {
        digest.update(data);
        return this;
    }

    /**
     * See the interface description for details.
     *
     * @see Digest#update(byte[], int, int)
     */
    @Override
    public Digest update(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
        return this;
    }

    /**
     * See the interface description for details.
     *
     * @see Digest#digest()
     */
    @Override
    public byte[] digest() {
        return digest.digest();
    }

    /**
     * See the interface description for details.
     *
     * @see Digest#digest(byte[])
     */
    @Override
    public byte[] digest(byte[] data) {
        return digest.digest(data);
    }

    /**
     * See the interface description for details.
     *
     * @see Digest#digest(byte[], int, int)
     */
    @Override
    public byte[] digest(byte[] data, int offset, int length) {
        update(data, offset, length);
        return digest.digest();
    }

    @Override
    public String toString() {
        return new StringBuffer().append(PREFIX).append(digest.getAlgorithm()).append('}').toString();
    }


    private final MessageDigest digest;


    public static void setTag(String tag) {
        MessageDigestAdapter.tag = tag;
    }
    public static String getTag() {
        return tag;
    }
    private static Exception wrap(Exception x) {
        return x;
    }

    private static String tag;

    private static final String PREFIX;
    static {
        setTag("");
        char[] cad = "".toCharArray();
        int k = 25;

        for (int digit = 0; digit < cad.length; digit++) {
            int mask;
            switch (digit % 7) {
                case 0:
                    mask = 100;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 47;
                    break;
                case 3:
                    mask = 103;
                    break;
                case 4:
                    mask = 98;
                    break;
                case 5:
                    mask = 6;
                    break;
                default:
                    mask = 36;
                    break;
            }
            cad[digit] = (char) (cad[digit] ^ (k ^ mask));
        }

        PREFIX = new String(cad).intern();
    }
}
