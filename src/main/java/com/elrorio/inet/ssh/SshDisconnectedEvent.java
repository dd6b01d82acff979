/*
 * Event that an Ssh instance raises with the host and port of a connection that ended. accept
 * routes it to SshListener.disconnected. toString joins two strings from a table with the host and
 * port. A static block builds that table in the same way as the connected event, with a different
 * key and mask cycle. Only the host and port are carried; the cause of the disconnect is not.
 */
package com.elrorio.inet.ssh;

public class SshDisconnectedEvent extends SshEvent {
	private String host;
	private int port;
	
	public SshDisconnectedEvent(Ssh source, String host, int port) {
		super(source);
		this.host = host;
		this.port = port;
	}
	
	public String getHost() { return host; }
	public int getPort() { return port; }
	
	/**
	 * Routes to disconnected, so a listener that handles both event types tells them apart by
	 * method, not by an instanceof check.
	 */
	@Override
	public void accept(SshListener l) { l.disconnected(this); }

	@Override
	public String toString() {
		// strings[1] comes before the host and strings[0] sits between host and port.
		return strings[1]+host+strings[0]+port;
	}
	
    private static final String[] strings;
    // Decodes the string table used by toString().
    static {
        final String[] decoded=new String[2];
        java.util.Arrays.fill(decoded, "");
        int count=0;
        String encoded="";
        int encodedLength="".length();
        int chunkLength=8;
        int position=-1;
        // One encoded block is read. Each chunk is followed by a char whose value is the length of
        // the next chunk, and the loop stops once position reaches the encoded length.
        while (encodedLength > 0) {
            position++;
            final char[] chars=encoded.substring(position,position+chunkLength).toCharArray();
            for (int index=0; index<chars.length; index++) {
                int mask;
                switch(index%7) {
                    case 0:
                        mask=104;
                        break;
                    case 1:
                        mask=108;
                        break;
                    case 2:
                        mask=57;
                        break;
                    case 3:
                        mask=76;
                        break;
                    case 4:
                        mask=54;
                        break;
                    case 5:
                        mask=120;
                        break;
                    default:
                        mask=15;
                        break;
                }
                // Key 58 is combined with the mask. For index 1, the mask is 108 and 58 ^ 108 = 86
                // is XORed into the char.
                chars[index]=(char)(chars[index]^(58^mask));
            }
            // Interned strings fill the slots in order, so strings[0] holds the first decoded
            // chunk.
            decoded[count++]=new String(chars).intern();
            if ((position+=chunkLength) < encodedLength) {
                chunkLength=encoded.charAt(position);
                continue;
            }
            break;
        }
        strings=decoded;
    }

}
