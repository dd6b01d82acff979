package com.elrorio.util;

/**
 * The plain-text state of {@link Interpolator}: copies characters to the result and hands over to
 * the next state at the start character. A backslash makes the character after it plain text.
 */
public class BackslashEscape implements InterpolationState {

    private final char start;
    private boolean escaped;
    private InterpolationState next;

    public BackslashEscape(char start) {
        this.start = start;
    }

    @Override
    public InterpolationState handle(char c, StringBuffer result) {
        if (escaped) {
            escaped = false;
            result.append(c);
        } else if (c == '\\') {
            escaped = true;
        } else if (c == start) {
            return next;
        } else {
            result.append(c);
        }
        return this;
    }

    @Override
    public void setNext(InterpolationState next) {
        this.next = next;
    }
}
