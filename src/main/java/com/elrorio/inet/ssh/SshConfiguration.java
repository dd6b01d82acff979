/*
 * Holds the settings an SSH endpoint is built with: its identification string, the public-key
 * algorithms it offers, factories for key exchange, encryption, MAC and compression, and the
 * channel window and packet sizes. Each static helper fills every PublicKeyAlgorithm value and the
 * two default sizes. The version-taking server and client helpers differ only in calling initAll
 * or initAllClient on ClientKeyExchanges, JceEncryptions, JceMacs and Compressions, while
 * configurationFor takes the four factories from the caller. All fields stay public and mutable
 * after construction. A static block builds the string table that supplies default version texts,
 * one identification component and the labels of toString.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.ComponentCompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.CompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Compressions;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.EncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceEncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceEncryptions;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceMacFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceMacs;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.MacFactory;
import com.elrorio.inet.ssh.protocol.v2.messages.PublicKeyAlgorithm;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ClientKeyExchangeFactory;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ClientKeyExchanges;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ComponentClientKeyExchangeFactory;
import com.elrorio.util.Preconditions;

import java.util.Arrays;

public class SshConfiguration 
{
	/**
	 * Used as initialWindowSize by every helper here; 2097152 is 2 * 1024 * 1024, and the packet
	 * size 32768 is 32 * 1024.
	 */
	public static final int DEFAULT_WINDOW_SIZE=2097152;
	public static final int DEFAULT_PACKET_SIZE=32768;

	/**
	 * Built once in the constructor from strings[8], the version and the comments; reassigning it
	 * later does not touch the other fields.
	 */
	public IdentificationString identificationString;
	public PublicKeyAlgorithm[] publicKeyAlgorithms;
	public ClientKeyExchangeFactory keyExchangeFactory;
	public EncryptionFactory encryptionFactory;
	public MacFactory macFactory;
	public CompressionFactory compressionFactory;
	
	public int initialWindowSize;
	public int maxPacketSize;
	
	/**
	 * Offers the full initAll set of each algorithm family, with no comments part in the
	 * identification string.
	 */
	public static SshConfiguration defaultServerConfiguration(String softwareVersion) {
		return new SshConfiguration(
		        softwareVersion,
		        null,
		        PublicKeyAlgorithm.values(),
		        ClientKeyExchanges.initAll(new ComponentClientKeyExchangeFactory()),
		        JceEncryptions.initAll(new JceEncryptionFactory()),
		        JceMacs.initAll(new JceMacFactory()),
		        Compressions.initAll(new ComponentCompressionFactory()),
		        DEFAULT_WINDOW_SIZE,
		        DEFAULT_PACKET_SIZE);
	}
	
	/**
	 * Takes its version text from strings[6] of the static table.
	 */
	public static SshConfiguration defaultServerConfiguration() {
		return defaultServerConfiguration(strings[6]);
	}
	
	public static SshConfiguration defaultClientConfiguration(String softwareVersion) {
		return new SshConfiguration(
		        softwareVersion,
		        null,
		        PublicKeyAlgorithm.values(),
		        ClientKeyExchanges.initAllClient(new ComponentClientKeyExchangeFactory()),
		        JceEncryptions.initAllClient(new JceEncryptionFactory()),
		        JceMacs.initAllClient(new JceMacFactory()),
		        Compressions.initAllClient(new ComponentCompressionFactory()),
		        DEFAULT_WINDOW_SIZE,
		        DEFAULT_PACKET_SIZE);
	}
	
	/**
	 * Same as the version-taking client helper, using strings[1] as the version.
	 */
	public static SshConfiguration defaultClientConfiguration() {
	    return defaultClientConfiguration(strings[1]);
	}
	
	/**
	 * Lets a caller pick the four algorithm factories while the version (strings[5]), algorithms
	 * and sizes stay at their defaults.
	 */
	public static SshConfiguration configurationFor(
	        ClientKeyExchangeFactory kexFactory,
	        EncryptionFactory encFactory,
	        MacFactory macFactory,
	        CompressionFactory compressionFactory) {
	    return new SshConfiguration(
	            strings[5],
	    		null,
    			PublicKeyAlgorithm.values(),
		        kexFactory,
		        encFactory,
		        macFactory,
		        compressionFactory,
		        DEFAULT_WINDOW_SIZE,
		        DEFAULT_PACKET_SIZE);
	}
	
	/**
	 * Each argument but the version and comments goes through Preconditions.checkNotNull before it
	 * is stored, so a failing check stops construction partway and no configuration is returned.
	 */
	public SshConfiguration(
			String clientVersion,
			String clientComments,
			PublicKeyAlgorithm[] publicKeyAlgorithms,
			ClientKeyExchangeFactory keyExchangeAlgorithms,
			EncryptionFactory encryptionAlgorithms,
			MacFactory macAlgorithms,
			CompressionFactory compressionFactory,
			int initialWindowSize,
			int maxPacketSize) {
		// The first IdentificationString argument is passed as null, and the comments may be null
		// too, since every helper here passes null for them.
		identificationString=new IdentificationString(null,strings[8],clientVersion,clientComments);
		Preconditions.checkNotNull(publicKeyAlgorithms);
		this.publicKeyAlgorithms=publicKeyAlgorithms;
		Preconditions.checkNotNull(keyExchangeAlgorithms);
		keyExchangeFactory=keyExchangeAlgorithms;
		Preconditions.checkNotNull(encryptionAlgorithms);
		encryptionFactory=encryptionAlgorithms;
		Preconditions.checkNotNull(macAlgorithms);
		macFactory=macAlgorithms;
		Preconditions.checkNotNull(compressionFactory);
		this.compressionFactory=compressionFactory;
		Preconditions.checkNotNull(initialWindowSize);
		this.initialWindowSize=initialWindowSize;
		Preconditions.checkNotNull(maxPacketSize);
		this.maxPacketSize=maxPacketSize;
	}
	
	@Override
	public String toString() {
		// Table strings act as labels between field values, and Arrays.toString prints each
		// algorithm rather than the array reference.
		return strings[11]+identificationString+strings[9]+Arrays.toString(publicKeyAlgorithms)+strings[4]+keyExchangeFactory+strings[2]+encryptionFactory+strings[3]+macFactory+strings[10]+compressionFactory+strings[7]+initialWindowSize+strings[0]+maxPacketSize+'}';
	}

    private static final String[] strings;
    // Decodes the string table from two encoded blocks, each with its own key.
    static {
        // Prefilling with "" means any slot that decoding does not reach holds an empty string
        // rather than null.
        final String[] decoded=new String[12];
        Arrays.fill(decoded, "");
        int count=0;
        String encoded="";
        int encodedLength="".length();
        int chunkLength=16;
        int position=-1;
        int key=32;
        boolean lastBlock=false;
        // Each pass decodes one chunk. The char right after a chunk gives the length of the next
        // one, so the table is a sequence of length-prefixed runs.
        while (encodedLength > 0) {
            // Starting at -1 makes the first chunk begin at offset 0, using the preset chunkLength
            // instead of a length char.
            position++;
            final char[] chars=encoded.substring(position,position+chunkLength).toCharArray();
            for (int index=0; index<chars.length; index++) {
                int mask;
                // The mask repeats every seven chars. For example, index 8 gives 8 % 7 = 1, so
                // mask 20, and with key 32 each char is XORed with 32 ^ 20 = 52.
                switch(index%7) {
                    case 0:
                        mask=64;
                        break;
                    case 1:
                        mask=20;
                        break;
                    case 2:
                        mask=47;
                        break;
                    case 3:
                        mask=94;
                        break;
                    case 4:
                        mask=90;
                        break;
                    case 5:
                        mask=10;
                        break;
                    default:
                        mask=102;
                        break;
                }
                chars[index]=(char)(chars[index]^(key^mask));
            }
            // Slots fill in decode order, so strings[n] is the nth chunk across both blocks.
            decoded[count++]=new String(chars).intern();
            // After the chunk, position sits on the length char of the next chunk, and that char's
            // numeric value becomes chunkLength.
            if ((position+=chunkLength) < encodedLength) {
                chunkLength=encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Once the first block is used up, the loop switches to the second block with key 74
            // and a first chunk of 21. Setting lastBlock ends the loop after that block.
            encoded="";
            encodedLength="".length();
            chunkLength=21;
            position=-1;
            key=74;
            lastBlock=true;
        }
        strings=decoded;
    }

}
