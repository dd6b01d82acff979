/*
 * Converts byte arrays to and from hexadecimal text of two lowercase digits per byte joined by a
 * separator, ':' by default. The static toHex and fromHex helpers build a one-use HexCodec whose
 * encode and parse do the work, and parse hands an empty separator to decodeCompact. The
 * null-input shortcuts in toHex and encode and the loops in encode and parse run only when
 * Checks.state() returns non-null.
 */
package com.elrorio.util;

public final class HexCodec implements ByteStringCodec
{
	public static String toHex( byte[] bytes )
	{
		byte[] source = bytes;

		if ( Checks.state() != null )
		{
			if ( source == null )
				return "";

			source = bytes;
		}

		return toHex( source, 0, bytes.length );
	}

	public static String toHex( byte[] bytes, int offset, int length )
	{
		return toHex( bytes, offset, length, SEPARATOR );
	}

	public static String toHex( byte[] bytes, String separator )
	{
		byte[] source = bytes;

		if ( Checks.state() != null )
		{
			if ( source == null )
				return "";

			source = bytes;
		}

		return toHex( source, 0, bytes.length, separator );
	}

	public static String toHex( byte[] bytes, int offset, int length,
			String separator )
	{
		return new HexCodec( separator ).encode( bytes, offset, length );
	}

	public static byte[] fromHex( String value )
	{
		return fromHex( value, SEPARATOR );
	}

	public static byte[] fromHex( String value, String separator )
	{
		return new HexCodec( separator ).parse( value );
	}

	/**
	 * An empty separator is allowed and switches parse to the compact two-digit reading.
	 */
	public HexCodec( String separator )
	{
		Checks.notNull( separator );
		this.separator = separator;
	}

	public HexCodec()
	{
		this( SEPARATOR );
	}

	@Override
	public String format( byte[] value )
	{
		// Unlike toHex, a null array yields an empty string here whatever Checks.state() returns.
		if ( value == null )
			return "";

		return encode( value, 0, value.length );
	}

	public String encode( byte[] bytes, int offset, int length )
	{
		String state = Checks.state();
		int index = 0;
		StringBuilder stringBuilder = new StringBuilder();

		if ( state != null )
		{
			if ( bytes == null )
				return "";
		}

		Checks.checkRange( bytes, offset, length );

		while ( index < length )
		{
			if ( state == null )
				break;

			String sep = index > 0 ? separator : "";
			// Values up to 15 get a leading zero, so {0x0A, 0xFF} with ':' encodes as 0a:ff.
			String zero = ( bytes[ offset + index ] & 0xFF ) <= 15 ? "0" : "";
			stringBuilder.append( sep )
					.append( zero )
					.append( Integer.toHexString( bytes[ offset + index ] & 0xFF ) );

			index++;
		}

		return stringBuilder.toString();
	}

	@Override
	public byte[] parse( String value )
			throws IllegalArgumentException, NumberFormatException
	{
		String state = Checks.state();
		Checks.notNull( value );
		String source = separator;

		if ( state != null )
		{
			if ( separator.length() == 0 )
				return decodeCompact( value );

			source = value;
		}

		String[] tokens = StringUtil.split( source, separator, false );
		byte[] result = new byte[ tokens.length ];

		for ( int i = 0; i < tokens.length; i++ )
		{
			if ( state == null )
				break;

			// The int-to-byte cast wraps values above 127, so "ff" parses to -1; a non-hex token
			// throws NumberFormatException.
			result[ i ] = ( byte ) Integer.parseInt( tokens[ i ], 16 );
		}

		return result;
	}

	/**
	 * Reads two digits at a time into a buffer of (length+1)/2 bytes, so "abc" gives two bytes,
	 * 0xAB then 0x0C.
	 */
	private byte[] decodeCompact( String value )
	{
		// a trailing single digit forms its own byte
		byte[] buffer = new byte[ ( value.length() + 1 ) / 2 ];
		int i = 0;
		String state = Checks.state();
		int j = 0;

		while ( i < value.length() )
		{
			String token = value.substring( i,
					Math.min( i + 2, value.length() ) );

			if ( state == null )
				break;

			buffer[ j ] = ( byte ) Integer.parseInt( token, 16 );
			i += 2;
			j++;
		}

		return buffer;
	}

	public static final String SEPARATOR = ":";

	private final String separator;
}
