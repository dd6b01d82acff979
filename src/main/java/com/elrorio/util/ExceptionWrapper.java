package com.elrorio.util;

/**
 * An exception wrapper.
 */
public interface ExceptionWrapper
{

    /**
     * Returns the nested exception.
     * @return the nested exception.
     */
    public Throwable getException();
}
