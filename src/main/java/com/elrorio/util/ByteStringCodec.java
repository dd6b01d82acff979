package com.elrorio.util;

/**
 * Convert a byte array to and from a string.
 */
public interface ByteStringCodec {

	/**
	 * Format bytes as a string.
	 * <p>
	 * This operation is complementary to {@link #parse(String)}.
	 * For example, if bytes are formatted as hex, this function will format bytes as hex.
	 * </p>
	 * @param bytes the bytes.
	 * @return the string.
	 */
	String format(byte[] bytes);

	/**
	 * Parse bytes from a string.
	 * <p>
	 * This method assumes that the string is formatted as by {@link #format(byte[])}.
	 * For example, if bytes are formatted as hex, this method will parse bytes from a hex string.
	 * </p>
	 * @param string the string.
	 * @return the bytes.
	 */
	byte[] parse(String string);

}
