/*
 * A message connection whose codec can be read and replaced while the connection is in use.
 */
package com.elrorio.util.i.connection;

import com.elrorio.util.stream.Codec;

public interface CodecConnection<M> extends WritableMessageConnection<M> {

    Codec<M> getCodec();

    void setCodec(Codec<M> codec);

}
