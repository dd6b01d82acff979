package com.elrorio.inet.http.protocol.marshaling;

/**
 * Tag type for the package-level constructor of ChunkCodec$Header.
 */
class ChunkCodec$1 {

}
