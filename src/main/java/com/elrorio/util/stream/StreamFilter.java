/*
 * Declares a pair of wrappers that transform a stream in each direction, plus a shared
 * pass-through instance.
 */
package com.elrorio.util.stream;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamFilter {

    public static final StreamFilter passThrough = new PassThroughStreamFilter();

    public InputStream filterInput(InputStream input) throws StreamException;
    public OutputStream filterOutput(OutputStream output) throws StreamException;

}
