/*
 * Static helpers that copy bytes and characters between streams, readers, writers, files, URLs and
 * channels, close resources without throwing, and read input up to a delimiter. Most copy and read
 * paths end in the buffered copy loops, and the "AndClose" variants wrap them in try/finally so
 * the resource reaches a closeQuietly overload even on failure. Each closeQuietly overload and
 * disconnectQuietly logs failures through logWarning instead of rethrowing them. Warning texts,
 * one IOException message and the logger name come by index from the strings table, which the
 * static initializer fills when the class initializes. The class keeps no other state and cannot
 * be instantiated.
 */
package com.elrorio.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channel;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StreamUtils {

    /**
     * Sentinel that InputStream.read and Reader.read return at end of input; every read loop here
     * compares against it.
     */
    public static final int EOF = -1;

    private StreamUtils() {}

    /**
     * Conversion rules live entirely in Exceptions.toIOException; this only forwards.
     */
    public static IOException asIOException(Throwable e) {
        return Exceptions.toIOException(e);
    }

    /**
     * Skips exactly skip bytes unless the stream ends first, in which case it stops without error;
     * a zero or negative skip does nothing, and the same stream is returned for chaining.
     */
    public static InputStream skipFully(InputStream stream, long skip) throws IOException {
        while (skip > 0) {
            long skipped = stream.skip(skip);
            if (skipped > 0) {
                skip -= skipped;
            } else if (skipped == 0) {
                // skip() made no progress, probe the stream with a single read
                int data = stream.read();
                // End of stream means fewer than skip bytes remained, e.g. skip 10 on a 4-byte
                // stream: skip returns 4, then 0, the probe read hits EOF and the loop stops.
                if (data == EOF) {
                    break;
                }
                // The probe byte was consumed, so it counts as one skipped byte.
                skip--;
            } else {
                // A negative count from skip() is treated as an error; the message is taken from
                // the strings table.
                throw new IOException(strings[11]);
            }
        }
        return stream;
    }

    /**
     * Accepts null; any Throwable, Errors included, is logged and swallowed. Overload resolution
     * sends arguments of the more specific types below to their own overloads instead.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable t) {
            logWarning(strings[0], t);
        }
    }

    public static void closeQuietly(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Throwable t) {
            logWarning(strings[9], t);
        }
    }

    public static void closeQuietly(OutputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Throwable t) {
            logWarning(strings[4], t);
        }
    }

    /**
     * Input is closed first, and a failure there is only logged, so output is still closed.
     */
    public static void closeQuietly(InputStream input, OutputStream output) {
        closeQuietly(input);
        closeQuietly(output);
    }

    public static void closeQuietly(Reader reader) {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (Throwable t) {
            logWarning(strings[12], t);
        }
    }

    public static void closeQuietly(Writer writer) {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (Throwable t) {
            logWarning(strings[7], t);
        }
    }

    public static void closeQuietly(Socket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Throwable t) {
            logWarning(strings[6], t);
        }
    }

    public static void closeQuietly(ServerSocket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Throwable t) {
            logWarning(strings[3], t);
        }
    }

    public static void closeQuietly(DatagramSocket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Throwable t) {
            logWarning(strings[6], t);
        }
    }

    /**
     * Calls disconnect rather than close; a failure is logged like the close overloads.
     */
    public static void disconnectQuietly(HttpURLConnection urlConnection) {
        try {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        } catch (Throwable t) {
            logWarning(strings[2], t);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable t) {
            logWarning(strings[5], t);
        }
    }

    public static void closeQuietly(RandomAccessFile file) {
        try {
            if (file != null) {
                file.close();
            }
        } catch (Throwable t) {
            logWarning(strings[8], t);
        }
    }

    public static void closeQuietly(Channel channel) {
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (Throwable t) {
            logWarning(strings[10], t);
        }
    }

    /**
     * Copies until from reports EOF and returns the byte count; neither stream is flushed or
     * closed. bufferSize must be positive, and a negative size throws NegativeArraySizeException.
     */
    public static long copy(InputStream from, OutputStream to, int bufferSize) throws IOException {

        byte[] buffer = new byte[bufferSize];
        long totalBytesRead = 0;
        int read;
        while ((read = from.read(buffer)) != EOF) {
            to.write(buffer, 0, read);
            // The total is a long so copies beyond 2 GB do not overflow.
            totalBytesRead += read;
        }
        return totalBytesRead;
    }

    public static long copy(InputStream from, OutputStream to) throws IOException {
        // Uses a 1024-byte buffer.
        return copy(from, to, 1024);
    }

    public static long copyToFile(InputStream from, File to, int bufferSize) throws IOException {

        // Files.newOutputStream with no options creates or truncates the file; the input stream
        // stays open for the caller.
        try (OutputStream outstream = Files.newOutputStream(to.toPath())) {
            return copy(from, outstream, bufferSize);
        }
    }

    public static long copyToFile(InputStream from, File to) throws IOException {
        return copyToFile(from, to, 1024);
    }

    public static long copyToStream(File from, OutputStream to, int bufferSize) throws IOException {

        // Only the file stream is closed; the destination is neither flushed nor closed.
        try (InputStream instream = Files.newInputStream(from.toPath())) {
            return copy(instream, to, bufferSize);
        }
    }

    public static long copyToStream(File from, OutputStream to) throws IOException {
        return copyToStream(from, to, 1024);
    }

    /**
     * Character version of the byte copy: same loop and contract, counting chars instead of bytes.
     */
    public static long copy(Reader from, Writer to, int bufferSize) throws IOException {

        char[] buffer = new char[bufferSize];
        int read;
        long totalCharsRead = 0;
        while ((read = from.read(buffer)) != EOF) {
            to.write(buffer, 0, read);
            totalCharsRead += read;
        }
        return totalCharsRead;
    }

    /**
     * Each line is rewritten with newLine, so terminators become the platform separator and a last
     * line without one gains one; to is flushed but not closed.
     */
    public static void copyLines(BufferedReader from, BufferedWriter to) throws IOException {

        String line;
        while ((line = from.readLine()) != null) {
            to.write(line);
            to.newLine();
        }
        to.flush();
    }

    /**
     * Try-with-resources closes the output before the input, and both close even when the copy
     * fails.
     */
    public static long copyFile(File from, File to) throws IOException {

        try (InputStream instream = Files.newInputStream(from.toPath());
             OutputStream outstream = Files.newOutputStream(to.toPath())) {
            return copy(instream, outstream);
        }
    }

    /**
     * Uses FileChannel.transferTo, which lets the platform move bytes between channels, and
     * returns the destination file.
     */
    public static File transferFile(File from, File to) throws IOException {

        FileChannel inchannel = null;
        WritableByteChannel outchannel = null;
        try {
            inchannel = new FileInputStream(from).getChannel();
            outchannel = Channels.newChannel(Files.newOutputStream(to.toPath()));
            long position = 0;
            long transferred;
            // transferTo may move fewer bytes than asked for
            while (position < inchannel.size()
                    && (transferred = inchannel.transferTo(position, inchannel.size() - position, outchannel)) > 0) {
                position += transferred;
            }
            return to;
        } finally {
            // Close failures are only logged, while errors from opening or transferring still
            // propagate.
            closeQuietly(inchannel);
            closeQuietly(outchannel);
        }
    }

    /**
     * Both streams are closed; the URL stream is opened first, so a failed connection leaves the
     * file untouched.
     */
    public static long copyUrlToFile(URL from, File to) throws IOException {

        try (InputStream in = from.openStream();
             OutputStream out = Files.newOutputStream(to.toPath())) {
            return copy(in, out);
        }
    }

    /**
     * setDoOutput must precede getOutputStream, which otherwise refuses to hand out a stream.
     */
    public static long copyFileToUrl(File from, URL to) throws IOException {

        URLConnection connection = to.openConnection();
        connection.setDoOutput(true);
        long count;
        try (InputStream in = Files.newInputStream(from.toPath());
             OutputStream out = connection.getOutputStream()) {
            count = copy(in, out);
        }
        // reading the response completes the upload and reports a refused one
        connection.getInputStream().close();
        // The count is the number of bytes sent; the response body is not read.
        return count;
    }

    /**
     * Returns a value in 0..255 and signals end of input with EOFException rather than -1.
     */
    public static int readByte(InputStream instream) throws IOException {

        int data = instream.read();
        if (data == EOF) {
            throw new EOFException();
        } else {
            return 0xFF & data;
        }
    }

    public static byte[] readFully(byte[] data, InputStream instream) throws IOException {
        return readFully(data, 0, data.length, instream);
    }

    /**
     * Fills exactly length bytes from offset, looping because a single read may return fewer; e.g.
     * length 8 served as 5 then 3 ends after two reads. If the stream ends first, EOFException is
     * thrown with the bytes read so far left in data.
     */
    public static byte[] readFully(byte[] data, int offset, int length, InputStream instream) throws IOException {

        int read;
        while (length > 0) {
            read = instream.read(data, offset, length);
            if (read == EOF) {
                throw new EOFException();
            }
            offset += read;
            length -= read;
        }

        return data;
    }

    /**
     * Reads one byte per call, so an unbuffered stream costs one read per byte; the stream is not
     * closed.
     */
    public static byte[] readToByteArray(InputStream instream) throws IOException {

        int data;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        while ((data = instream.read()) != EOF) {
            byteStream.write(data);
        }
        return byteStream.toByteArray();
    }

    /**
     * Decoding the whole byte array at once keeps multi-byte characters intact.
     */
    public static String readString(InputStream instream, Charset charset) throws IOException {
        return new String(readToByteArray(instream), charset);
    }

    /**
     * Reads one char per call; surrogate pairs survive because each half is appended as is.
     */
    public static String readToString(Reader reader) throws IOException {

        int data;
        StringBuilder sb = new StringBuilder();
        while ((data = reader.read()) != EOF) {
            sb.append((char) data);
        }
        return sb.toString();
    }

    /**
     * Returns the bytes up to the first delimiter, or everything left if the stream ends without
     * one, and null only when the stream was already at EOF. The delimiter must not be empty,
     * since its first byte is always read.
     */
    public static byte[] readUntil(InputStream instream, byte[] delimiter, boolean includeDelimiter)
            throws IOException {

        GrowableBytes output = new GrowableBytes(64);
        return readUntilDelimiter(instream, output, delimiter, includeDelimiter, Integer.MAX_VALUE) != EOF ? output.toByteArray() : null;
    }

    /**
     * Appends bytes to output and stops at a complete delimiter, at EOF, or once length reaches
     * limit. Returns how many bytes this call added to output after any stripping, or EOF when
     * nothing was read.
     */
    public static int readUntilDelimiter(InputStream instream,
                                         GrowableBytes output,
                                         byte[] delimiter,
                                         boolean includeDelimiter,
                                         int limit) throws IOException {

        int length = 0;
        int delimiterIndex = 0;
        boolean foundDelimiter = false;
        boolean readSomething = false;
        boolean recheck = false;
        // The first byte is read before the loop; later reads happen inside the match loop or at
        // its bottom.
        int data = instream.read();
        while (data != EOF) {
            // On a recheck the byte is already in output and counted, so it is only tested again
            // against the delimiter's first byte.
            if (!recheck) {
                readSomething = true;
                length++;
                output.append((byte) data);
            }

            delimiterIndex = 0;
            // Walks the delimiter while consecutive bytes match, appending each new byte. Trace
            // with delimiter CR LF and input a CR CR LF: a misses, the first CR matches, the
            // second CR breaks the match and is rechecked, matches, then LF completes it, giving 4
            // bytes.
            while ((data != EOF) && (data == (0xFF & delimiter[delimiterIndex]))) {
                delimiterIndex++;
                if (delimiterIndex == delimiter.length) {
                    foundDelimiter = true;
                    break;
                }
                data = instream.read();
                if (data == EOF) {
                    break;
                }
                length++;
                output.append((byte) data);
            }

            // Limit is checked only after a match attempt, so bytes appended during a partial
            // match can carry length past limit.
            if ((data == EOF) || foundDelimiter || length >= limit) {
                break;
            }

            // a byte that broke a partial match is checked again as the start of the delimiter
            recheck = delimiterIndex > 0;
            // A fresh byte is read only when the current one needs no recheck.
            if (!recheck) {
                data = instream.read();
            }
        }

        // strip a trailing delimiter from the output unless it is wanted
        if (!includeDelimiter && readSomething && output.endsWith(delimiter)) {
            // Stripping shrinks both the buffer and the returned count, e.g. a CR LF delimiter on
            // "ab" plus CR LF returns 2.
            output.setSize(output.getSize() - delimiter.length);
            length -= delimiter.length;
        }

        return (readSomething ? length : EOF);
    }

    /**
     * Same as the limited overload with no practical limit.
     */
    public static int readUntilDelimiter(Reader reader,
                                         StringBuffer output,
                                         String delimiter,
                                         boolean includeDelimiter) throws IOException {
        return readUntilDelimiter(reader, output, delimiter, includeDelimiter, Integer.MAX_VALUE);
    }

    /**
     * Character form of the byte version above, matching through delimiter.charAt and appending to
     * a StringBuffer; the flow and return value are the same.
     */
    public static int readUntilDelimiter(Reader reader,
                                         StringBuffer output,
                                         String delimiter,
                                         boolean includeDelimiter,
                                         int limit) throws IOException {
        int length = 0;
        int delimiterIndex = 0;
        boolean foundDelimiter = false;
        boolean readSomething = false;
        boolean recheck = false;
        int data = reader.read();
        while (data != EOF) {
            if (!recheck) {
                readSomething = true;
                length++;
                output.append((char) data);
            }

            delimiterIndex = 0;
            while ((data != EOF) && (data == delimiter.charAt(delimiterIndex))) {
                delimiterIndex++;
                if (delimiterIndex == delimiter.length()) {
                    foundDelimiter = true;
                    break;
                }
                data = reader.read();
                if (data == EOF) {
                    break;
                }
                length++;
                output.append((char) data);
            }

            if ((data == EOF) || foundDelimiter || length >= limit) {
                break;
            }

            // a character that broke a partial match is checked again as the start of the delimiter
            recheck = delimiterIndex > 0;
            if (!recheck) {
                data = reader.read();
            }
        }

        // strip a trailing delimiter from the output unless it is wanted
        if (!includeDelimiter && readSomething
                && output.toString().endsWith(delimiter)) {
            output.delete(output.length() - delimiter.length(), output.length());
            length -= delimiter.length();
        }

        return (readSomething ? length : EOF);
    }

    /**
     * Loads through a UTF-8 reader rather than the InputStream overload of Properties.load;
     * defaults are consulted on lookup, not copied. The stream is not closed.
     */
    public static Properties loadProperties(InputStream instream, Properties defaults) throws IOException {
        Properties properties = new Properties(defaults);
        properties.load(new InputStreamReader(instream, StandardCharsets.UTF_8));
        return properties;
    }

    public static void storeProperties(Properties properties, String comments, OutputStream outstream)
            throws IOException {
        // The writer is flushed so the encoded text reaches outstream, but not closed, so the
        // caller's stream stays open.
        OutputStreamWriter os = new OutputStreamWriter(outstream, StandardCharsets.UTF_8);
        properties.store(os, comments);
        os.flush();
    }

    /**
     * The stream is closed quietly even if the copy fails; copy errors still propagate.
     */
    public static byte[] readAllBytesAndClose(InputStream instream) throws IOException {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            copy(instream, byteStream);
            return byteStream.toByteArray();
        } finally {
            closeQuietly(instream);
        }
    }

    /**
     * Uses a 1024-char buffer; the reader is closed quietly whatever the outcome.
     */
    public static String readStringAndClose(Reader reader) throws IOException {
        try {
            StringWriter writer = new StringWriter();
            copy(reader, writer, 1024);
            return writer.toString();
        } finally {
            closeQuietly(reader);
        }
    }

    public static byte[] readFileBytes(File file) throws IOException {
        // If opening the file fails, the exception is thrown before any stream exists to close.
        return readAllBytesAndClose(Files.newInputStream(file.toPath()));
    }

    public static String readFileString(File file, Charset charset) throws IOException {
        try (InputStream instream = Files.newInputStream(file.toPath())) {
            // The reader closes instream, and try-with-resources closes it again, which Closeable
            // allows.
            return readStringAndClose(new InputStreamReader(instream, charset));
        }
    }

    public static Properties loadPropertiesAndClose(InputStream instream, Properties defaults) throws IOException {
        try {
            return loadProperties(instream, defaults);
        } finally {
            closeQuietly(instream);
        }
    }

    public static Properties loadProperties(File file, Properties defaults) throws IOException {
        return loadPropertiesAndClose(Files.newInputStream(file.toPath()), defaults);
    }

    public static Properties loadResourceProperties(Class base, String resource, Properties defaults) throws IOException {
        // getResourceAsStream yields null for a missing resource, and building the
        // InputStreamReader from null then throws NullPointerException.
        return loadPropertiesAndClose(base.getResourceAsStream(resource), defaults);
    }

    /**
     * Write and flush errors propagate; close errors are only logged.
     */
    public static void writeAndClose(byte[] bytes, OutputStream outstream) throws IOException {
        try {
            outstream.write(bytes);
            outstream.flush();
        } finally {
            closeQuietly(outstream);
        }
    }

    public static void writeAndClose(String text, Writer writer) throws IOException {
        try {
            writer.write(text);
            writer.flush();
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * to is flushed only after a complete copy, and both are closed quietly either way.
     */
    public static void copyAndClose(InputStream from, OutputStream to) throws IOException {
        try {
            copy(from, to, 1024);
            to.flush();
        } finally {
            closeQuietly(from, to);
        }
    }

    public static File writeFile(byte[] bytes, File file) throws IOException {
        // The file is created or truncated before writing.
        writeAndClose(bytes, Files.newOutputStream(file.toPath()));
        return file;
    }

    /**
     * Try-with-resources closes the file before the finally block closes instream quietly.
     */
    public static File writeStreamToFile(InputStream instream, File file) throws IOException {
        try (OutputStream outstream = Files.newOutputStream(file.toPath())) {
            copy(instream, outstream, 1024);
            return file;
        } finally {
            closeQuietly(instream);
        }
    }

    /**
     * The file input closes first, then the caller's stream is closed quietly even on failure.
     */
    public static void copyFileToStreamAndClose(File file, OutputStream outstream) throws IOException {
        try (InputStream instream = Files.newInputStream(file.toPath())) {
            copy(instream, outstream, 1024);
            outstream.flush();
        } finally {
            closeQuietly(outstream);
        }
    }

    public static void writeFile(String text, File file, Charset charset) throws IOException {
        try (OutputStream stream = Files.newOutputStream(file.toPath())) {
            // writeAndClose closes the writer and with it stream, which try-with-resources then
            // closes again.
            writeAndClose(text, new OutputStreamWriter(stream, charset));
        }
    }

    public static void storePropertiesAndClose(Properties properties, String comments, OutputStream outstream)
            throws IOException {
        try {
            storeProperties(properties, comments, outstream);
            outstream.flush();
        } finally {
            closeQuietly(outstream);
        }
    }

    public static void storeProperties(Properties properties, String comments, File file) throws IOException {
        storePropertiesAndClose(properties, comments, Files.newOutputStream(file.toPath()));
    }

    /**
     * Looks up the logger named by strings[1] on every call.
     */
    private static void logWarning(String message, Throwable e) {
        Logger.getLogger(strings[1]).log(Level.WARNING, message, e);
    }

    /**
     * Table of 13 texts addressed only by index.
     */
    private static final String[] strings;

    static {
        // Each slot is pre-filled so that none is null.
        String[] ss = new String[13];
        java.util.Arrays.fill(ss, "");
        int count = 0;

        String encoded = "";
        int encodedLength = encoded.length();

        // The first part's length is fixed; each later part's length is the char stored just
        // before that part.
        char partLength = (char) 23;
        int pos = -1;
        int key = 83;
        boolean secondPart = false;

        while (encodedLength > 0) {
            pos++;
            // After the increment, pos points at the first char of the part, just past its length
            // char.
            char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // The mask cycles with period 7 over positions in the part and is combined with
                // the block key for each char.
                switch (i % 7) {
                    case 0: mask = 29; break;
                    case 1: mask = 92; break;
                    case 2: mask = 41; break;
                    case 3: mask = 107; break;
                    case 4: mask = 1; break;
                    case 5: mask = 7; break;
                    default: mask = 55; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            // Interned so equal texts share one instance.
            ss[count++] = new String(chars).intern();
            // Advancing past the part lands on the next part's length char while input remains.
            if ((pos += partLength) < encodedLength) {
                partLength = encoded.charAt(pos);
                continue;
            }
            // Decoding ends after the second block.
            if (secondPart) {
                break;
            }
            // switch over to the second encoded block
            encoded = "";
            encodedLength = encoded.length();
            // The second block starts with the length given by the char '4', which is 52, and a
            // key of 93.
            partLength = '4';
            pos = -1;
            key = 93;
            secondPart = true;
        }
        // Published only after every slot is filled.
        strings = ss;
    }
}
