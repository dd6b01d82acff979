package com.elrorio.util.codec;

/**
 * A state of the line reader used by {@link PropertyMapFormat}.
 */
public interface LineState {

    boolean isActive();

    LineState advance(char ch, StringBuffer buffer);

}
