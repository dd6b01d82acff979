package com.elrorio.util.codec;

import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * A {@link Map} codec which is capable of reading and writing key-value pairs in a well-known, plain
 * text format. A line in the underlying source is read till end of line as a single key-value pair, with the first
 * instance of a separator sequence being used to split from key to value. An empty separator value will yield records
 * without any key but with a value.
 * </p>
 */
public class PropertyMapFormat implements Codec<Map<String, String>> {

    // fields
    private final Charset charset;
    private final String separator;
    private final ContentState contentState;
    private final EscapeState escapeState;
    private final EndState endState;

    // ctor
    public PropertyMapFormat(Charset charset, String separator) {
        Preconditions.checkNotNull(charset);
        this.charset = charset;

        Preconditions.checkNotNull(separator);
        this.separator = separator;

        contentState = new ContentState(this);
        escapeState = new EscapeState(this);
        endState = new EndState();
    }

    // public
    @Override
    public void write(Map<String, String> value, OutputStream out) throws IOException {
        Writer writer = new OutputStreamWriter(out, charset);
        for (Map.Entry<String, String> entry : value.entrySet()) {
            writer.write(escape(entry.getKey()));
            writer.write(separator);
            writer.write(
                    entry.getValue() == null ?
                            "" :
                            escape(entry.getValue())
            );
            writer.write('\n');
        }

        writer.flush();
    }

    @Override
    public Map<String, String> read(InputStream in) throws IOException {
        Reader reader = new InputStreamReader(in, charset);

        Map<String, String> result = new HashMap<String, String>();

        StringBuffer buffer = new StringBuffer();
        for (; ; ) {
            String line = readLine(reader, buffer);
            if (line == null) {
                break;
            }

            if (line.length() == 0) {
                continue;
            }

            int index = line.indexOf(separator);
            if (index == -1) {
                result.put(line, "");
            } else if (index != 0) {
                result.put(line.substring(0, index), line.substring(index + separator.length()).trim());
            } else {
                result.put("", line.trim());
            }
        }

        return result;
    }

    // private
    // a backslash, a line feed and a carriage return are escaped, as the line reader unescapes them
    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\n", "\\\n").replace("\r", "\\\r");
    }

    private String readLine(Reader reader, StringBuffer buffer) throws IOException {
        LineState state = new ContentState(this);

        int i;
        while ((i = reader.read()) != -1) {
            state = state.advance((char) i, buffer);
            if (!state.isActive()) {
                break;
            }
        }

        if (i == -1 && buffer.length() == 0) {
            return null;
        } else {
            String data = buffer.toString();
            buffer.setLength(0);
            return data;
        }
    }

    // state accessors
    static EscapeState getEscapeState(PropertyMapFormat format) {
        return format.escapeState;
    }

    static EndState getEndState(PropertyMapFormat format) {
        return format.endState;
    }

    static ContentState getContentState(PropertyMapFormat format) {
        return format.contentState;
    }

}
