/*
 * Converts DSA keys and signatures between Java security objects and the SSH wire encoding. format
 * and getKeyFrom mirror each other over the layout of key type, p, q, g and y. sign takes the DER
 * signature from the Java Signature engine and turns it into an SSH blob holding r and s as fixed
 * 20-byte fields. getSignatureFrom rebuilds DER from such a blob so that verifySignature can hand
 * it back to the engine. The algorithm names and message texts are static fields set by the static
 * initializer at the end of the class.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Checks;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

/**
 * Key format for the Digital Signature Standard (DSS), which is based on the Digital Signature Algorithm (DSA).
 *
 * A public key is encoded as the key type followed by the DSA parameters <i>p</i>, <i>q</i>, <i>g</i> and the
 * public value <i>y</i>. A signature is encoded as the key type followed by the values <i>r</i> and <i>s</i>,
 * 20 bytes each.
 */
public class DSSKeyFormat extends KeyFormat {
	public static final String JAVA_ALGORITHM;
	public static final String ALGORITHM;
	private static final String signatureAlgorithm;

	/**
	 * r and s each take exactly 20 bytes in the SSH blob, 40 in total.
	 */
	private static final int rLength = 20;
	private static final int sLength = 20;

	/**
	 * Index 0 holds the verification failure text, 1 the charset name used to encode and decode
	 * the key type, 2 the text for the DSA key test, and 3 the text for the key-type comparison.
	 */
	private static String[] labels;

	/**
	 * ALGORITHM is assigned in the static initializer, which finishes before any constructor runs.
	 */
	public DSSKeyFormat() {
		super(ALGORITHM);
	}

	/**
	 * Right-aligns a DER integer in an array of fixed size. Longer input loses one leading byte
	 * per pass: a 21-byte r starting with a 0x00 sign pad moves start forward by one, then 20
	 * bytes are copied. Shorter input is zero-padded on the left: a 19-byte s lands at offset 1,
	 * leaving out[0] = 0.
	 */
	private byte[] copyFixedLength(byte[] buf, int start, int actualLength, int expectedLength) {
		while (true) {
			if (actualLength <= expectedLength) {
				byte[] out = new byte[expectedLength];

				System.arraycopy(buf, start, out, expectedLength - actualLength, actualLength);

				if (!flag) {
					return out;
				}
			} else {
				start++;
			}
			actualLength--;
		}
	}

	/**
	 * When flag is false, leading zero bytes are skipped, and a 0x00 is put in front if the first
	 * remaining byte is not positive as a signed byte, so DER reads the value as positive.
	 * Example: a 20-byte r starting 00 00 85 loses two bytes, leaving 18 bytes that start with
	 * 0x85. That byte is negative, so the result is 19 bytes with 0 at index 0.
	 */
	private byte[] toSignedBytes(byte[] src, int offset, int length) {
		boolean creatingNew = flag;
		while (length > 0 && !creatingNew && !creatingNew && src[offset] == 0) {
			offset += 1;
			length -= 1;
		}
        int destinationLength;
        if(!creatingNew) {
			destinationLength =  src[offset] > 0 ? length : length + 1;
		} else {
            destinationLength = src[offset] + 1;
        }
		int newLength = destinationLength;
		byte destinationOffset = !creatingNew ? src[offset] > 0 ? (byte)0 : 1 : src[offset];
		byte[] dest = new byte[newLength];
		System.arraycopy(src, offset, dest, destinationOffset, length);

		return dest;
	}

	public byte[] format(PublicKey publicKey) throws KeyFormatException {
		Checks.checkArgument(publicKey instanceof DSAPublicKey, labels[2]);

		DSAPublicKey key = (DSAPublicKey)publicKey;
		DSAParams params = key.getParams();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// The key type is written as an SSH string, then each value as an mpint, and
			// getKeyFrom reads them back in this same order.
			SshString.writeByteArrayTo(ALGORITHM.getBytes(labels[1]), out);
			SshMpint.writeBigIntegerTo(params.getP(), out);
			SshMpint.writeBigIntegerTo(params.getQ(), out);
			SshMpint.writeBigIntegerTo(params.getG(), out);
			SshMpint.writeBigIntegerTo(key.getY(), out);

            return out.toByteArray();
		} catch (Exception e) {
			throw new KeyFormatException(e);
		}
	}

	public KeyPair generateKeyPair() throws KeyFormatException {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance(JAVA_ALGORITHM);
			// Keys are generated with a 1024-bit size.
			generator.initialize(1024);

			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new KeyFormatException(e);
		}
	}

	public PublicKey getKeyFrom(byte[] src) throws KeyFormatException {
		Checks.checkNotNull(src);

		ByteArrayInputStream in = new ByteArrayInputStream(src);
		try {
			String keyType = new String(SshString.readByteArrayFrom(in), labels[1]);
			// The key type read from the blob is checked against ALGORITHM before any number is
			// read.
			Checks.checkArgument(keyType.equals(ALGORITHM), labels[3]);
			BigInteger p = SshMpint.readBigIntegerFrom(in);
			BigInteger q = SshMpint.readBigIntegerFrom(in);
			BigInteger g = SshMpint.readBigIntegerFrom(in);
			BigInteger y = SshMpint.readBigIntegerFrom(in);

			// DSAPublicKeySpec takes y first and then p, q, g, which differs from the wire order.
			DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p, q, g);
			KeyFactory keyFactory = KeyFactory.getInstance(JAVA_ALGORITHM);
            return keyFactory.generatePublic(spec);
		} catch (Exception e) {
			throw new KeyFormatException(e);
		}
	}

	public byte[] getSignatureFrom(byte[] src) throws KeyFormatException {
		boolean creatingNew = flag;
		Checks.checkNotNull(src);

		ByteArrayInputStream in = new ByteArrayInputStream(src);

		try {
			String keyType = new String(SshString.readByteArrayFrom(in), labels[1]);
			Checks.checkArgument(keyType.equals(ALGORITHM), labels[3]);

			byte[] signature = SshString.readByteArrayFrom(in);

			byte[] r = toSignedBytes(signature, 0, rLength);
			byte[] s = toSignedBytes(signature, rLength, sLength);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(0x30); // Sequence
			// The sequence length counts both integers plus two tag bytes and two length bytes.
			// Its largest value is 21 + 21 + 4 = 46, so one short-form length byte is enough.
			out.write(r.length + s.length + 4);
			out.write(0x02); // Integer
			out.write(r.length);
			out.write(r);   // r
			out.write(0x02); // Integer
			out.write(s.length);
			out.write(s);   // s

            byte[] result = out.toByteArray();
            if(Checks.flag) {
                flag = !creatingNew;
            }
            return result;
		} catch (Exception e) {
			throw new KeyFormatException(e);
		}
	}

	public byte[] sign(byte[] data, PrivateKey privateKey) throws KeyFormatException {
		boolean creatingNew = flag;
		Checks.checkNotNull(data);
		Checks.checkNotNull(privateKey);

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			Signature instance = Signature.getInstance(signatureAlgorithm);
			instance.initSign(privateKey);
			instance.update(data);

			byte[] sigBuf = instance.sign();

			// The engine's DER output reads 30 len 02 rlen r 02 slen s, so r's length sits at
			// index 3 and r starts at 4. The length of s sits at 5 + rlen and s starts at 6 +
			// rlen. Example: with rlen 21, s's length is at index 26 and s begins at index 27.
			byte[] r = copyFixedLength(sigBuf, 4, sigBuf[3], rLength);
			byte[] s = copyFixedLength(sigBuf, 6 + sigBuf[3], sigBuf[5 + sigBuf[3]], sLength);

			byte[] signature = new byte[r.length + s.length];
			System.arraycopy(r, 0, signature, 0, r.length);
			System.arraycopy(s, 0, signature, r.length, s.length);

			// The SSH blob is the key type string followed by the 40-byte r and s string, which is
			// the layout getSignatureFrom reads.
			SshString.writeByteArrayTo(ALGORITHM.getBytes(labels[1]), out);
			SshString.writeByteArrayTo(signature, out);
            byte[] result = out.toByteArray();
            if(creatingNew) {
                Checks.flag = !Checks.flag;
            }
            return result;
		} catch (Exception e) {
			throw new KeyFormatException(e);
		}
	}

	/**
	 * signature has to be DER, such as the output of getSignatureFrom, not the SSH blob itself.
	 */
	public void verifySignature(byte[] signature, byte[] data, PublicKey publicKey) throws KeyFormatException {
		try {
			Signature instance = Signature.getInstance(signatureAlgorithm);

			instance.initVerify(publicKey);
			instance.update(data);

			if (!instance.verify(signature)) {
				throw new KeyFormatException(labels[0]);
			}
		} catch (Exception e) {
			// Errors from the engine, such as an unknown algorithm or an unusable key, reach the
			// caller wrapped in KeyFormatException.
			throw new KeyFormatException(e);
		}
	}

	static {
		// the texts are stored XOR-encoded with a five-value key
		String[] texts = new String[4];

		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 96 : i % 5 == 1 ? 61 : i % 5 == 2 ? 114 : i % 5 == 3 ? 63 : 39));
		}
		JAVA_ALGORITHM = new String(chars).intern();

		char[] chars1 = "".toCharArray();
		for (int i = 0; i < chars1.length; i++) {
			chars1[i] = (char) (chars1[i] ^ (i % 5 == 0 ? 96 : i % 5 == 1 ? 61 : i % 5 == 2 ? 114 : i % 5 == 3 ? 63 : 39));
		}
		signatureAlgorithm = new String(chars1).intern();

		char[] chars2 = "".toCharArray();
		for (int i = 0; i < chars2.length; i++) {
			chars2[i] = (char) (chars2[i] ^ (i % 5 == 0 ? 96 : i % 5 == 1 ? 61 : i % 5 == 2 ? 114 : i % 5 == 3 ? 63 : 39));
		}
		ALGORITHM = new String(chars2).intern();

		char[] chars3 = "".toCharArray();
		for (int i = 0; i < chars3.length; i++) {
			chars3[i] = (char) (chars3[i] ^ (i % 5 == 0 ? 96 : i % 5 == 1 ? 61 : i % 5 == 2 ? 114 : i % 5 == 3 ? 63 : 39));
		}
		texts[0] = new String(chars3).intern();

		char[] chars4 = "".toCharArray();
		for (int i = 0; i < chars4.length; i++) {
			chars4[i] = (char) (chars4[i] ^ (i % 5 == 0 ? 96 : i % 5 == 1 ? 61 : i % 5 == 2 ? 114 : i % 5 == 3 ? 63 : 39));
		}
		texts[1] = new String(chars4).intern();

		char[] chars5 = "".toCharArray();
		for (int i = 0; i < chars5.length; i++) {
			chars5[i] = (char) (chars5[i] ^ (i % 5 == 0 ? 96 : i % 5 == 1 ? 61 : i % 5 == 2 ? 114 : i % 5 == 3 ? 63 : 39));
		}
		texts[2] = new String(chars5).intern();

		char[] chars6 = "".toCharArray();
		for (int i = 0; i < chars6.length; i++) {
			chars6[i] = (char) (chars6[i] ^ (i % 5 == 0 ? 96 : i % 5 == 1 ? 61 : i % 5 == 2 ? 114 : i % 5 == 3 ? 63 : 39));
		}
		texts[3] = new String(chars6).intern();

		labels = texts;
	}
}
