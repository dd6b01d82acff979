package com.elrorio.util;

/**
 * Keep time using the system clock.
 * <p>
 *     This implementation keeps time using {@link System#currentTimeMillis()}.
 * </p>
 */
public class SystemTimeSource implements TimeSource {

	@Override
	public long currentMillis() {
		// Wall-clock milliseconds since the epoch. These can jump if the system clock is changed.
		return System.currentTimeMillis();
	}

}
