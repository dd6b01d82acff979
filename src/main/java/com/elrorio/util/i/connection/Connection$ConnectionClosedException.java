/*
 * Connection exception for a closed connection, as BufferedMessageConnection.onClose reports it to
 * its listener.
 */
package com.elrorio.util.i.connection;

import com.elrorio.util.Tagged;

@Tagged
public class Connection$ConnectionClosedException extends Connection$ConnectionException {

    private static final long serialVersionUID = -829334007397425715L;

}
