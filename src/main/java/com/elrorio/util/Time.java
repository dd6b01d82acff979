package com.elrorio.util;

import java.util.concurrent.TimeUnit;

/**
 * A duration: a value in a time unit.
 */
public final class Time {

    public final long value;
    public final TimeUnit unit;

    public Time(long value, TimeUnit unit) {
        Preconditions.checkNotNull(unit);
        this.value = value;
        this.unit = unit;
    }

    public static Time millis(long value) {
        return new Time(value, TimeUnit.MILLISECONDS);
    }

    public long toMillis() {
        return unit.toMillis(value);
    }

    public long toSeconds() {
        return unit.toSeconds(value);
    }

    /**
     * Sleeps for this duration; an interruption ends the sleep early and is swallowed.
     */
    public void sleepSafe() {
        try {
            unit.sleep(value);
        } catch (InterruptedException e) {
            // ends the sleep early
        }
    }
}
