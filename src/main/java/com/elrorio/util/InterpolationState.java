package com.elrorio.util;

/**
 * One state of {@link Interpolator}'s scan: it takes a character, appends what it yields to the
 * result and returns the state that takes the next character.
 */
public interface InterpolationState {

    InterpolationState handle(char c, StringBuffer result);

    void setNext(InterpolationState next);
}
