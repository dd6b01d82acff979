/*
 * Connection exception for end of stream; the message connections treat it as end of data rather
 * than as a failure.
 */
package com.elrorio.util.i.connection;

import com.elrorio.util.Tagged;

@Tagged
public class Connection$EOFException extends Connection$ConnectionException {
}
