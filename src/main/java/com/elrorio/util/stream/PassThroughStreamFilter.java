package com.elrorio.util.stream;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link StreamFilter} that hands the streams on unchanged.
 */
public class PassThroughStreamFilter implements StreamFilter {

    @Override
    public InputStream filterInput(InputStream input) {
        return input;
    }

    @Override
    public OutputStream filterOutput(OutputStream output) {
        return output;
    }
}
