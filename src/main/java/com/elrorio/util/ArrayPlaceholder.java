/*
 * Resolves a placeholder key to the text of an element of the parameters array.
 * Interpolator.expand switches control between this state and an escape state, one character at a
 * time.
 */
package com.elrorio.util;

public class ArrayPlaceholder implements InterpolationState {

	private final char open;
	private final char close;
	private final Object[] parameters;
	private final StringBuffer key;
	private InterpolationState next;

	public ArrayPlaceholder(char open, char close, Object[] parameters) {
		this.open = open;
		this.close = close;
		this.parameters = parameters;
		this.key = new StringBuffer();
	}

	@Override
	public InterpolationState handle(char c, StringBuffer result) {
		// An open character that arrives before any key character is written out as itself, and
		// control goes back to next.
		if (c == open && key.length() == 0) {
			result.append(c);
			return next;
		} else if (c == close) {
			String value = resolve(key.toString());
			result.append(value);
			key.setLength(0);
			return next;
		} else {
			key.append(c);
			return this;
		}
	}

	@Override
	public void setNext(InterpolationState next) {
		this.next = next;
	}

	protected String resolve(String key) {
        // Key "2" gives parameters[2].toString(). A non-numeric key makes parseInt throw
        // NumberFormatException, and an out-of-range index throws ArrayIndexOutOfBoundsException.
        int i = Integer.parseInt(key);
        return parameters[i].toString();
    }
}
