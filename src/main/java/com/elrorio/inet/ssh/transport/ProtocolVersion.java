/*
 * Holds a peer's protocol identification as a version, a software version and comments, plus any
 * banner text that came before it. readFrom collects lines until one starts with the protocol
 * prefix, keeps the earlier lines as the banner and parses the matching line with the two-argument
 * constructor. The other constructors build a value from parts. toString renders and caches the
 * identification line, and writeTo sends the banner and that line, each followed by the line
 * terminator. isCompatible, compareTo and hashCode look only at the version.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolVersion implements Comparable {
    private String softVersion;
    private final String comments;
    private final String version;
    private final String banner;
    /**
     * Rendered identification line. The parsing constructor sets it to the input line, so toString
     * returns that line unchanged. The other constructors leave it null until toString builds it.
     */
    private String cachedString;
    private static final String protocolPrefix;
    private static final String separator = " ";
    private static final String lineTerminator;
    private static final String defaultVersion;
    private static final String alternateVersion;
    private static final String emptyString = "";
    /**
     * Filled by the static block. Index 0 is the end-of-stream message, 1 and 2 are the charset
     * names used by writeTo, and 3 to 5 are the argument-check messages of the parsing
     * constructor.
     */
    private static String[] lookupStrings;

    /**
     * line must start with the protocol prefix. The version is the text between the first two
     * separator positions. The software version runs from there to the first following space, and
     * everything after that space becomes the comments.
     */
    public ProtocolVersion(final String banner, final String line) {
        this.cachedString = null;
        Checks.checkNotNull(banner);
        Checks.checkNotNull(line);
        Checks.checkArgument(line.startsWith(ProtocolVersion.protocolPrefix), ProtocolVersion.lookupStrings[4]);
        this.banner = banner;
        final int versionSeparator = line.indexOf("");
        // Each separator search must succeed, because indexOf reports a miss as -1 and
        // checkMinimum requires at least 0.
        Checks.checkMinimum(versionSeparator, 0L, ProtocolVersion.lookupStrings[5]);
        final int softVersionSeparator = line.indexOf("", versionSeparator + 1);
        Checks.checkMinimum(softVersionSeparator, 0L, ProtocolVersion.lookupStrings[3]);
        final int commentsSeparator = line.indexOf(" ", softVersionSeparator + 1);
        this.version = line.substring(versionSeparator + 1, softVersionSeparator);
        int softVersionEnd = commentsSeparator;
        if (Message.counter == 0) {
            // A missing space (-1) makes the software version run to line.length(), so on a
            // 20-character line without comments it ends at index 20 and the comments stay empty.
            softVersionEnd = ((softVersionEnd > -1) ? commentsSeparator : line.length());
        }
        final String softVersion = line.substring(softVersionSeparator + 1, softVersionEnd);
        String comments;
        if (Message.counter == 0) {
            this.softVersion = softVersion;
            comments = ((commentsSeparator > -1) ? line.substring(commentsSeparator + 1) : "");
        }
        else {
            comments = softVersion;
        }
        this.comments = comments;
        // Caching the input means toString reproduces exactly what the peer sent, including
        // spacing.
        this.cachedString = line;
    }
    
    /**
     * Fills in defaultVersion as the protocol version.
     */
    public ProtocolVersion(final String banner, final String softVersion, final String comments) {
        this(banner, ProtocolVersion.defaultVersion, softVersion, comments);
    }
    
    public ProtocolVersion(final String banner, final String version, final String softVersion, final String comments) {
        this.cachedString = null;
        Checks.checkNotNull(banner);
        Checks.checkNotNull(version);
        Checks.checkNotNull(softVersion);
        Checks.checkNotNull(comments);
        this.banner = banner;
        this.version = version;
        this.softVersion = softVersion;
        this.comments = comments;
    }
    
    /**
     * Orders by the numeric value of version. A version that is not a decimal number makes
     * Double.valueOf throw NumberFormatException, and an argument of another type causes
     * ClassCastException.
     */
    public int compareTo(final Object o) {
        return Double.valueOf(this.version).compareTo(Double.valueOf(((ProtocolVersion)o).version));
    }
    
    public String getBanner() {
        return this.banner;
    }
    
    public String getComments() {
        return this.comments;
    }
    
    public String getSoftVersion() {
        return this.softVersion;
    }
    
    public String getVersion() {
        return this.version;
    }
    
    /**
     * Uses the version only, so instances that differ in software version or comments share a
     * hash.
     */
    public int hashCode() {
        return this.version.hashCode();
    }
    
    /**
     * Equal versions are compatible. Otherwise the pair is accepted only when one side is
     * defaultVersion and the other is alternateVersion, in either order, and every other pair
     * returns false.
     */
    public boolean isCompatible(final ProtocolVersion protocolVersion) {
        boolean b = this.version.equals(protocolVersion.version);
        if (Message.counter == 0) {
            if (b) {
                return true;
            }
            b = this.version.equals(ProtocolVersion.defaultVersion);
        }
        if (Message.counter == 0) {
            if (b) {
                b = protocolVersion.version.equals(ProtocolVersion.alternateVersion);
                if (Message.counter == 0) {
                    if (b) {
                        return true;
                    }
                    b = this.version.equals(ProtocolVersion.alternateVersion);
                }
            }
            else {
                b = this.version.equals(ProtocolVersion.alternateVersion);
            }
        }
        if (Message.counter == 0) {
            if (b) {
                b = protocolVersion.version.equals(ProtocolVersion.defaultVersion);
                if (Message.counter != 0) {
                    return b;
                }
                if (b) {
                    return true;
                }
            }
            b = false;
        }
        return b;
    }
    
    /**
     * Lines that do not start with the prefix are kept as the banner, each followed by the line
     * terminator, and the first matching line ends the loop and is parsed. If the stream ends
     * first, readLine returns null and an IOException is thrown, so input made only of banner
     * lines never yields a value.
     */
    public static ProtocolVersion readFrom(final InputStream inputStream) throws IOException {
        Checks.checkNotNull(inputStream);
        final StringBuffer sb = new StringBuffer();
        String line;
        while ((line = ReadUtil.readLine(inputStream)) != null && Message.counter == 0) {
            if (!line.startsWith(ProtocolVersion.protocolPrefix)) {
                sb.append(line).append(ProtocolVersion.lineTerminator);
            }
            else {
                break;
            }
        }
        if (line == null) {
            throw new IOException(ProtocolVersion.lookupStrings[0]);
        }
        return new ProtocolVersion(sb.toString(), line);
    }
    
    /**
     * Builds the prefix, version, separator and software version, and adds a space and the
     * comments only when the comments are non-empty. The result is built once and returned from
     * the cache on later calls.
     */
    public String toString() {
        if (Message.counter == 0) {
            if (this.cachedString == null) {
                final StringBuffer sb = new StringBuffer();
                sb.append(ProtocolVersion.protocolPrefix);
                sb.append(this.version);
                sb.append("");
                sb.append(this.softVersion);
                if (Message.counter == 0) {
                    if (this.comments.length() > 0) {
                        sb.append(" ");
                        sb.append(this.comments);
                    }
                }
                this.cachedString = sb.toString();
            }
        }
        return this.cachedString;
    }
    
    /**
     * The banner is written only if it is non-empty. Both it and the identification line get the
     * line terminator and are encoded with the charset names held in lookupStrings.
     */
    public void writeTo(final OutputStream outputStream) throws IOException {
        Checks.checkNotNull(outputStream);
        String s = this.banner;
        if (Message.counter == 0) {
            if (s.length() > 0) {
                outputStream.write(new StringBuffer(String.valueOf(this.banner)).append(ProtocolVersion.lineTerminator).toString().getBytes(ProtocolVersion.lookupStrings[1]));
            }
            s = new StringBuffer(String.valueOf(this.toString())).append(ProtocolVersion.lineTerminator).toString();
        }
        outputStream.write(s.getBytes(ProtocolVersion.lookupStrings[2]));
    }
    
    // Decodes the XOR-masked string constants.
    static {
        final char[] charArray = "".toCharArray();
        for (int n = charArray.length, i = 0; n > i; ++i) {
            charArray[i] ^= ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 102 : 76) : 100) : 94) : 102);
        }
        lineTerminator = new String(charArray).intern();
        final char[] charArray2 = "".toCharArray();
        for (int n = charArray2.length, i = 0; n > i; ++i) {
            charArray2[i] ^= ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 102 : 76) : 100) : 94) : 102);
        }
        protocolPrefix = new String(charArray2).intern();
        final char[] charArray3 = "".toCharArray();
        for (int n = charArray3.length, i = 0; n > i; ++i) {
            charArray3[i] ^= ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 102 : 76) : 100) : 94) : 102);
        }
        alternateVersion = new String(charArray3).intern();
        final char[] charArray4 = "".toCharArray();
        for (int n = charArray4.length, i = 0; n > i; ++i) {
            charArray4[i] ^= ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 102 : 76) : 100) : 94) : 102);
        }
        defaultVersion = new String(charArray4).intern();
        final String[] strings = new String[6];
        char[] charArray5 = "".toCharArray();
        for (int n = charArray5.length, n2 = 0; n > n2; ++n2) {
            charArray5[n2] ^= ((n2 % 5 != 0) ? ((n2 % 5 != 1) ? ((n2 % 5 != 2) ? ((n2 % 5 != 3) ? 102 : 76) : 100) : 94) : 102);
        }
        strings[0] = new String(charArray5).intern();
        charArray5 = "".toCharArray();
        for (int n = charArray5.length, n3 = 0; n > n3; ++n3) {
            charArray5[n3] ^= ((n3 % 5 != 0) ? ((n3 % 5 != 1) ? ((n3 % 5 != 2) ? ((n3 % 5 != 3) ? 102 : 76) : 100) : 94) : 102);
        }
        strings[1] = new String(charArray5).intern();
        charArray5 = "".toCharArray();
        for (int n = charArray5.length, n4 = 0; n > n4; ++n4) {
            charArray5[n4] ^= ((n4 % 5 != 0) ? ((n4 % 5 != 1) ? ((n4 % 5 != 2) ? ((n4 % 5 != 3) ? 102 : 76) : 100) : 94) : 102);
        }
        strings[2] = new String(charArray5).intern();
        charArray5 = "".toCharArray();
        for (int n = charArray5.length, n5 = 0; n > n5; ++n5) {
            charArray5[n5] ^= ((n5 % 5 != 0) ? ((n5 % 5 != 1) ? ((n5 % 5 != 2) ? ((n5 % 5 != 3) ? 102 : 76) : 100) : 94) : 102);
        }
        strings[3] = new String(charArray5).intern();
        charArray5 = "".toCharArray();
        for (int length = charArray5.length, n6 = 0; length > n6; ++n6) {
            charArray5[n6] ^= ((n6 % 5 != 0) ? ((n6 % 5 != 1) ? ((n6 % 5 != 2) ? ((n6 % 5 != 3) ? 102 : 76) : 100) : 94) : 102);
        }
        strings[4] = new String(charArray5).intern();
        charArray5 = "".toCharArray();
        for (int n7 = charArray5.length, n8 = 0; n7 > n8; ++n8) {
            charArray5[n8] ^= ((n8 % 5 != 0) ? ((n8 % 5 != 1) ? ((n8 % 5 != 2) ? ((n8 % 5 != 3) ? 102 : 76) : 100) : 94) : 102);
        }
        strings[5] = new String(charArray5).intern();
        ProtocolVersion.lookupStrings = strings;
    }
}
