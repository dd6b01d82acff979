/*
 * Resolves a placeholder key by looking it up in a string map. The key is gathered one character
 * at a time while Interpolator.expand hands control to this state.
 */
package com.elrorio.util;

import java.util.Map;

public class MapPlaceholder implements InterpolationState {

	private final char open;
	private final char close;
	private final Map<String, String> map;
	private final StringBuffer key;
	private InterpolationState next;

	public MapPlaceholder(char open, char close, Map<String, String> map) {
		this.open = open;
		this.close = close;
		this.map = map;
		this.key = new StringBuffer();
	}

	@Override
	public InterpolationState handle(char c, StringBuffer result) {
		// An open character that arrives before any key character is appended literally, not read
		// as part of a key.
		if (c == open && key.length() == 0) {
			result.append(c);
			return next;
		} else if (c == close) {
			String value = resolve(key.toString());
			result.append(value);
			// Clearing the key lets this single instance collect the next placeholder in the same
			// string.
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
    	// A missing key, or one mapped to null, yields the key text itself, so {name} becomes
    	// name.
    	String value = map.get(key);
    	return value != null ? value : key;
	}
}
