/*
 * Builds 31 ASN.1 object identifiers once, at class load, and exposes them as public constants. A
 * static initializer unpacks identifier strings from two packed strings into a 31-slot array, then
 * wraps chosen slots in ASN1ObjectIdentifier instances assigned to the fields. The slot order does
 * not follow field order, so the mapping at the end of the initializer decides which identifier
 * each constant holds. The private constructor means the class is only ever used through its
 * static fields.
 */
package com.elrorio.util.keystore;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class ObjectIds {

	public static final ASN1ObjectIdentifier oidAlpha;
	public static final ASN1ObjectIdentifier oidBravo;
	public static final ASN1ObjectIdentifier oidCharlie;
	public static final ASN1ObjectIdentifier oidDelta;
	public static final ASN1ObjectIdentifier oidEcho;
	public static final ASN1ObjectIdentifier oidFoxtrot;
	public static final ASN1ObjectIdentifier oidGolf;
	public static final ASN1ObjectIdentifier oidHotel;
	public static final ASN1ObjectIdentifier oidIndia;
	public static final ASN1ObjectIdentifier oidJuliet;
	public static final ASN1ObjectIdentifier oidKilo;
	public static final ASN1ObjectIdentifier oidLima;
	public static final ASN1ObjectIdentifier oidMike;
	public static final ASN1ObjectIdentifier oidNovember;
	public static final ASN1ObjectIdentifier oidOscar;
	public static final ASN1ObjectIdentifier oidPapa;
	public static final ASN1ObjectIdentifier oidQuebec;
	public static final ASN1ObjectIdentifier oidRomeo;
	public static final ASN1ObjectIdentifier oidSierra;
	public static final ASN1ObjectIdentifier oidTango;
	public static final ASN1ObjectIdentifier oidUniform;
	public static final ASN1ObjectIdentifier oidVictor;
	public static final ASN1ObjectIdentifier oidWhiskey;
	public static final ASN1ObjectIdentifier oidXray;
	public static final ASN1ObjectIdentifier oidYankee;
	public static final ASN1ObjectIdentifier oidZulu;
	public static final ASN1ObjectIdentifier oidAmber;
	public static final ASN1ObjectIdentifier oidBronze;
	public static final ASN1ObjectIdentifier oidCopper;
	public static final ASN1ObjectIdentifier oidDune;
	public static final ASN1ObjectIdentifier oidEbony;

	static {
		// One slot per public field; pre-filling means no slot is null when the fields are built
		// below.
		String[] oids = new String[31];
		java.util.Arrays.fill(oids, "");
		int x = 0;
		String oidString = "";
		int length = oidString.length();
		// Length of the next chunk to read; the first is given here as a tab (char value 9), and
		// each later one is read from the character just before that chunk.
		char chunkLength = '\t';
		int index = -1;
		// Applies to every chunk of the first packed string; it is replaced before the second
		// string is read.
		int keyMask = 83;
		boolean secondPart = false;

		while (length > 0) {
			// Starts at -1 and is incremented before each substring, so the length character that
			// heads each later chunk is stepped over.
			++index;
			char[] chars = oidString.substring(index, index + chunkLength).toCharArray();
			for (int pos = 0; chars.length > pos; ++pos) {
				int mask;
				// The second mask repeats every 7 positions within a chunk, e.g. pos 9 gives 9 % 7
				// = 2, mask 11, and with keyMask 83 the char is XORed with 83 ^ 11 = 88.
				switch (pos % 7) {
					case 0:
						mask = 38;
						break;
					case 1:
						mask = 88;
						break;
					case 2:
						mask = 11;
						break;
					case 3:
						mask = 91;
						break;
					case 4:
						mask = 106;
						break;
					case 5:
						mask = 72;
						break;
					default:
						mask = 116;
				}
				chars[pos] = (char) (chars[pos] ^ keyMask ^ mask);
			}

			// x counts filled slots, so both packed strings together must hold at most 31 chunks
			// or this write throws ArrayIndexOutOfBoundsException.
			oids[x++] = new String(chars).intern();
			// Moves past the chunk just read; if text remains, the character there gives the next
			// chunk's length.
			if ((index += chunkLength) < length) {
				chunkLength = oidString.charAt(index);
				continue;
			}

			// Decoding stops once the second string is exhausted; otherwise the state below
			// restarts the same parsing on the second string.
			if (secondPart)
				break;

			// the identifiers are packed into two strings, the second one uses another key
			secondPart = true;
			oidString = "";
			length = oidString.length();
			// Reset to the same starting chunk length and index as the first string, so both
			// strings share one layout.
			chunkLength = '\t';
			index = -1;
			keyMask = 118;
		}

		// Each constructor parses its slot, so any slot that is not a well-formed identifier
		// throws here and class initialization fails; changing an index changes which identifier
		// that constant holds.
		oidAlpha = new ASN1ObjectIdentifier(oids[20]);
		oidBravo = new ASN1ObjectIdentifier(oids[13]);
		oidCharlie = new ASN1ObjectIdentifier(oids[2]);
		oidDelta = new ASN1ObjectIdentifier(oids[8]);
		oidEcho = new ASN1ObjectIdentifier(oids[0]);
		oidFoxtrot = new ASN1ObjectIdentifier(oids[22]);
		oidGolf = new ASN1ObjectIdentifier(oids[30]);
		oidHotel = new ASN1ObjectIdentifier(oids[14]);
		oidIndia = new ASN1ObjectIdentifier(oids[29]);
		oidJuliet = new ASN1ObjectIdentifier(oids[27]);
		oidKilo = new ASN1ObjectIdentifier(oids[3]);
		oidLima = new ASN1ObjectIdentifier(oids[6]);
		oidMike = new ASN1ObjectIdentifier(oids[19]);
		oidNovember = new ASN1ObjectIdentifier(oids[25]);
		oidOscar = new ASN1ObjectIdentifier(oids[10]);
		oidPapa = new ASN1ObjectIdentifier(oids[12]);
		oidQuebec = new ASN1ObjectIdentifier(oids[26]);
		oidRomeo = new ASN1ObjectIdentifier(oids[23]);
		oidSierra = new ASN1ObjectIdentifier(oids[21]);
		oidTango = new ASN1ObjectIdentifier(oids[15]);
		oidUniform = new ASN1ObjectIdentifier(oids[7]);
		oidVictor = new ASN1ObjectIdentifier(oids[17]);
		oidWhiskey = new ASN1ObjectIdentifier(oids[1]);
		oidXray = new ASN1ObjectIdentifier(oids[24]);
		oidYankee = new ASN1ObjectIdentifier(oids[5]);
		oidZulu = new ASN1ObjectIdentifier(oids[11]);
		oidAmber = new ASN1ObjectIdentifier(oids[18]);
		oidBronze = new ASN1ObjectIdentifier(oids[9]);
		oidCopper = new ASN1ObjectIdentifier(oids[4]);
		oidDune = new ASN1ObjectIdentifier(oids[16]);
		oidEbony = new ASN1ObjectIdentifier(oids[28]);
	}

	private ObjectIds() {}
}
