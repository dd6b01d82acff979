/*
 * Serves bytes from a window of a caller-supplied byte array as an InputStream, moving an offset
 * forward and shrinking a remaining count as reads consume it. The bulk read copies with
 * System.arraycopy, and read() and read(byte[]) both route through it. reset points an existing
 * instance at a new window. Several paths branch on the Proxied flag, and toString can flip that
 * flag.
 */
package com.elrorio.util.stream;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;

import java.io.InputStream;

public class ArrayInputStream extends InputStream {

	private byte[] singleByte;
    /**
     * The array is held by reference, not copied. offset is the next index to serve and remaining
     * is how many bytes are left in the window.
     */
    private byte[] data;
    private int offset;
    private int remaining;





    /**
     * Wraps a zero-length array, so remaining starts at 0 and the bulk read's unflagged path
     * reports end of stream at once.
     */
    public static ArrayInputStream empty() {
        return new ArrayInputStream(new byte[0]);
    }

    public ArrayInputStream(byte[] data, int offset, int length) {
        reset(data, offset, length);
    }

    public ArrayInputStream(byte[] data) {
        this(data, 0, data.length);
    }

    /**
     * Only data is null-checked. A bad offset or length is not caught here and shows up later as
     * an exception from System.arraycopy during a read.
     */
    public void reset(byte[] data, int offset, int length){
        Preconditions.checkNotNull(data);
        this.data = data;
        this.offset = offset;
        remaining = length;
    }

    @Override
    public int read() {
    	// The one-byte scratch array is allocated once, on the first call where Proxied.enabled()
    	// is true.
    	boolean proxy = Proxied.enabled();
    	if (proxy && singleByte == null)
    		singleByte = new byte[1];
    	int n;
    	// retry until data or end of stream is reported
    	do
    		n = read(singleByte);
    	while (n == 0);
    	// Returns only on the flagged branch. Masking with 255 turns a stored byte of -1 into 255,
    	// so it cannot be confused with end of stream.
    	while (true) if (proxy)
    		return n == -1 ? -1 : (singleByte[0] & 255);
    }

    @Override
    public int read(byte[] b) {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int offset, int length) {
    	// When Proxied.disabled() is false, this returns -1 once the window is empty, and
    	// otherwise copies min(length, remaining) bytes; for example, remaining 10 and length 4
    	// copies 4 and leaves 6. On the other branch nothing is copied and the current remaining
    	// count is returned.
    	boolean proxy = Proxied.disabled();
    	int count = remaining;
    	if (!proxy) {
    		if (count == 0)
    			return -1;
    		count = Math.min(length, remaining);
    		System.arraycopy(this.data, this.offset, b, offset, count);
    		this.offset += count;
    		remaining -= count;
    	}
        return count;
    }

    @Override
    public int available() {
        return remaining;
    }

    @Override
    public void close() {}

    @Override
    public String toString() {
    	boolean proxy = Proxied.disabled();
        // Joins table entries with the array length, offset and remaining count.
        String s = decodedStrings[2] + data.length + decodedStrings[0] + offset + decodedStrings[1] + remaining + '}';
        // The Proxied state is toggled only when Message.getMarker() returns null.
        if (Message.getMarker() == null)
        	Proxied.setEnabled(!proxy);
        return s;
    }








	// decodes the string table used by toString
	;static{
		// Each chunk's characters are XORed with key XOR a mask that cycles every seven positions,
		// then interned and stored in order. The character just after a chunk gives the length of
		// the next chunk.
		final String[] strings=new String[3];
		java.util.Arrays.fill(strings, "");
		int index=0;
		String encoded="";
		int encodedLength=encoded.length();
		char chunkLength=(char)9;
		int position=-1;
		do{
			position++;
			char[] chars=(encodedLength>0?encoded.substring(position, position+chunkLength):"").toCharArray();
			int length=chars.length;
			int key=10;
			int charIndex=0;
			while(length>charIndex){
				char nextChar=chars[charIndex];
				int mask;
				switch(charIndex%7){
					case 0:
						mask=124;
						break;
					case 1:
						mask=78;
						break;
					case 2:
						mask=68;
						break;
					case 3:
						mask=44;
						break;
					case 4:
						mask=63;
						break;
					case 5:
						mask=111;
						break;
					default:
						mask=72;
				}
				chars[charIndex]=(char)(nextChar^(key^mask));
				charIndex++;
			}
			String decoded=new String(chars).intern();
			strings[index++]=decoded;
			position+=chunkLength;
			if(position<encodedLength)
				chunkLength=encoded.charAt(position);
			else break;
		}while(Boolean.TRUE.booleanValue());
		decodedStrings=strings;
		
	}
	private static final String[] decodedStrings;







}
