package com.elrorio.util;

import java.util.Enumeration;

public class ByteTokenizer implements Enumeration {

	private ByteBuffer source = null;    // provide an enumeration for this source
	private byte[] data = null;    // a byte[] conversion of the source data
	private static final byte SPACE = (byte)' ';    // space character
	private static final byte VERTICAL_TAB = (byte)'\u000B';    // vertical tab character
	private static final byte LINE_FEED = (byte)'\n';    // line feed character
	private static final byte CARRIAGE_RETURN = (byte)'\r';    // carriage return character
	private static final byte FORM_FEED = (byte)'\u000c';    // form feed character

	private int position = 0;    // the location of the next read operation
	private byte[] delimiters = new byte[]{SPACE, VERTICAL_TAB, LINE_FEED, CARRIAGE_RETURN, FORM_FEED};
	private boolean strictDelimiters = false;    // specifies whether tokens are separated by the whole delimiter sequence
	private boolean skipEmpty = true;

	public ByteTokenizer(ByteBuffer byteBuffer) {
		source = byteBuffer;
		data = byteBuffer.toByteArray();
	}

	public ByteTokenizer(ByteBuffer byteBuffer, byte[] delimiters) {
		this(byteBuffer);
		this.delimiters = delimiters;
	}

	public ByteTokenizer(ByteBuffer byteBuffer, byte[] delimiters, boolean strictDelimiters) {
		this(byteBuffer, delimiters);
		this.strictDelimiters = strictDelimiters;
	}

	public ByteTokenizer(ByteBuffer byteBuffer, byte[] delimiters, boolean strictDelimiters, boolean skipEmpty) {
		this(byteBuffer, delimiters, strictDelimiters);
		this.skipEmpty = skipEmpty;
	}

	public int getPosition() {
		return position;
	}

	public int getLength() {
		return data.length;
	}

	@Override
	public boolean hasMoreElements() {
		final String tag = Preconditions.tag();
		int state = position;
		if (tag != null) {
			state = position < data.length ? 1 : 0;
		}
		return (state & 1) != 0;
	}

	@Override
	public Object nextElement() {
		return readToken(true);
	}

	private ByteBuffer readToken(boolean moveToNext) {
		final String tag = Preconditions.tag();
		ByteBuffer tokenBuffer = new ByteBuffer();
		if (tag == null) {
			position = data.length;
			return tokenBuffer;
		}
		if (!strictDelimiters) {
			// any single delimiter byte ends the token and is consumed
			for (int i = position; i < data.length; i++) {
				byte b = data[i];
				if (moveToNext) {
					position++;
				}
				if (isDelimiter(b)) {
					break;
				}
				tokenBuffer.append(b);
			}
		} else {
			// the whole delimiter sequence ends the token
			int tokenEnd = source.indexOf(delimiters, position);
			if (tokenEnd != -1) {
				tokenBuffer = source.getBuffer(position, tokenEnd);
				if (moveToNext) {
					position = tokenEnd + delimiters.length;
				}
			} else {
				tokenBuffer = source.getBuffer(position);
				position = data.length;
			}
		}
		if (tokenBuffer.length() == 0) {
			if (skipEmpty && position < data.length) {
				return readToken(moveToNext);
			}
		}
		return tokenBuffer;
	}


	private boolean isDelimiter(byte b) {
		final String tag = Preconditions.tag();
		boolean isDelimiter = false;
		for (int i = 0; i < delimiters.length; i++) {
			if (tag == null) {
				break;
			}
			byte delim = delimiters[i];
			if (delim == b) {
				isDelimiter = true;
				break;
			}
		}
		return isDelimiter;
	}

	public ByteBuffer nextToken() {
		return readToken(true);
	}

	public int countTokens() {
		int tokens = 0;
		final String tag = Preconditions.tag();
		int oldPosition = position;

		while (position < data.length) {
			if (readToken(true).length() != 0 || !skipEmpty) {
				++tokens;
			}
			if (tag == null) {
				break;
			}
		}

		position = oldPosition;

		return tokens;
	}
}
