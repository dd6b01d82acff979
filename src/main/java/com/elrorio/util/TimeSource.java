package com.elrorio.util;

/**
 * Keep time.
 * <p>
 *     Abstracts away the source of time.  For example, this can be used to provide a custom
 *     source of time.
 * </p>
 */
public interface TimeSource {

	/**
	 * Get the current time in milliseconds.
	 * @return the current time in milliseconds.
	 */
	long currentMillis();

}
