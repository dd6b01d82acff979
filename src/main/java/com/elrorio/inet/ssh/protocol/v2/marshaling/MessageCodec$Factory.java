/*
 * A single hook that receives a MessageCodec and returns a MessageCodec.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.util.Tagged;

@Tagged
public interface MessageCodec$Factory
{
  MessageCodec update(MessageCodec codec);
}
