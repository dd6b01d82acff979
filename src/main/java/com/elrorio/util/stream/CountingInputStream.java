/*
 * Wraps another InputStream and forwards reads, skips and mark/reset to it. It keeps a running
 * total of bytes consumed and reports each new total to a ProgressListener. Closing can also close
 * the wrapped stream, and it then reports the final count through onClose. The single-byte read
 * counts only when Proxied.disabled() is false; the bulk read counts only when Proxied.enabled()
 * is true.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream {

	private final InputStream       source;
	private final boolean           closeWrapped;
	private final ProgressListener listener;
	/**
	 * The total includes skipped bytes and is never lowered by reset, so bytes re-read after
	 * mark/reset are counted again.
	 */
	private long                    count;






	public CountingInputStream(InputStream source, boolean closeWrapped, ProgressListener listener) {
        Preconditions.checkNotNull(source);
		this.source = source;
		this.closeWrapped = closeWrapped;
        Preconditions.checkNotNull(listener);
        this.listener = listener;
        this.count = 0L;
	}

	/**
	 * Uses ProgressListener.NONE, so no callback target is needed.
	 */
	public CountingInputStream(InputStream source, boolean closeWrapped) {
		this(source, closeWrapped,ProgressListener.NONE);
	}

    /**
     * Closes the wrapped stream by default.
     */
    public CountingInputStream(InputStream source) {
        this(source, true);
    }





   



    @Override
    public int read() throws IOException {
    	boolean proxy = Proxied.disabled();
    	int v = source.read();
    	// The while/break runs at most once and acts like an if. An end-of-stream -1 is neither
    	// counted nor reported.
    	while (!proxy && v != -1) {
    		count += 1L;
    		listener.onProgress(this, count);
    		break;
    	}
        return v;
    }

    @Override
    public int read(byte[] b, int offset, int length) throws IOException {
    	boolean proxy = Proxied.enabled();
        int read = source.read(b, offset, length);
        // The chunk size the source reports is added. A return of 0 adds nothing, but onProgress
        // still fires with the unchanged total.
        while (proxy && read != -1) {
            count += read;
            listener.onProgress(this, count);
    		break;
        }
        return read;
    }

    @Override
    public long skip(long n) throws IOException {
        // The source's own skip result is added, and the listener fires even when nothing was
        // skipped.
        long skipped = source.skip(n);
        count += skipped;
        listener.onProgress(this, count);
        return skipped;
    }

	@Override
	public int available() throws IOException {
		return source.available();
	}

    @Override
    public void mark(int readlimit) {
        source.mark(readlimit);
    }

    @Override
    public void reset() throws IOException {
        source.reset();
    }

    @Override
    public boolean markSupported() {
        return source.markSupported();
    }

    @Override
	public void close() throws IOException {
    	boolean proxy = Proxied.disabled();
        // The source is closed only when closeWrapped is set and the flag allows it. onClose runs
        // after that in either case.
        while (!proxy && closeWrapped) {
        	source.close();
        	break;
        }
        listener.onClose(this, count);
	}

    public long getCount() {
    	return count;
    }

	@Override
	public String toString() {
		return decodedStrings[0] + source + decodedStrings[1] + closeWrapped +decodedStrings[2] + count + '}';
	}






	// decodes the string table used by toString
	;static{
		// Same chunked XOR table builder as toString relies on, with its own key and seven-entry
		// mask cycle.
		final String[] strings=new String[3];
		java.util.Arrays.fill(strings, "");
		int index=0;
		String encoded="";
		int encodedLength=encoded.length();
		char chunkLength=(char)26;
		int position=-1;
		do{
			position++;
			char[] chars=(encodedLength>0?encoded.substring(position, position+chunkLength):"").toCharArray();
			int length=chars.length;
			int key=60;
			int charIndex=0;
			while(length>charIndex){
				char nextChar=chars[charIndex];
				int mask;
				switch(charIndex%7){
					case 0:
						mask=23;
						break;
					case 1:
						mask=120;
						break;
					case 2:
						mask=42;
						break;
					case 3:
						mask=109;
						break;
					case 4:
						mask=63;
						break;
					case 5:
						mask=77;
						break;
					default:
						mask=70;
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
