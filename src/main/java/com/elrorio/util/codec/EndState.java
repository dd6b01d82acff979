package com.elrorio.util.codec;

/**
 * Final line state, reached at a line feed.
 */
public class EndState implements LineState {

    // public

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public LineState advance(char ch, StringBuffer buffer) {
        return this;
    }

}
