/*
 * Reads and writes the identification exchange: optional banner lines, then one identification
 * line split into protocol version, software version and comments. read takes lines from a
 * CommonLineReader until one starts with the identifier prefix, then parses that line with one
 * StringReader through readProtocolVersion, readSoftwareVersion and readComments, in that order,
 * each starting where the previous stopped. write sends the banner, then the formatted
 * identification, and stores a second formatting as rawData. Most branches depend on
 * MessageCodec.isFlagSet or isFlagClear, and the prefix, terminator and format patterns come from
 * a table decoded in the static initializer.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Interpolator;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.CommonLineReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

public class IdentificationStringCodec implements Codec<Message> {

  /**
   * Passed to CommonLineReader as its line length bound.
   */
  private static final int maxLineLength = 255;
  private static final String identifierPrefix;
  private static final byte[] emptyLine = new byte[0];
  private static final String versionPrefix;
  private static final String lineTerminator;

  /**
   * Splits the prefix, protocol version and software version on the identification line.
   */
  private static final char fieldSeparator = '-';
  /**
   * Ends the software version when reading and is put in front of non-empty comments when writing.
   */
  private static final char commentSeparator = ' ';

  @Override
  public Message read(InputStream is) throws IOException {
    CommonLineReader reader = new CommonLineReader(is, maxLineLength);
    // Read once, so one call to read follows a single mode.
    boolean hasLoadableEntries = MessageCodec.isFlagSet();
    StringBuilder sb = new StringBuilder();
    int lineCount = 0;
    byte[] idLine;
    String banner;
    // Lines preceding the identification line are collected as the banner.
    while (true) {
      idLine = CommonLineReader.readLine(reader);
      // Prefix bytes are compared as US-ASCII; any line without the prefix counts as banner text.
      if (!ArrayUtils.startsWith(idLine, identifierPrefix.getBytes(StandardCharsets.US_ASCII))) {
        int previousCount = lineCount++;
        if (hasLoadableEntries) {
          // With the flag set, the first line lacking the prefix ends the loop with a null banner,
          // and that line is then parsed as the identification line.
          banner = previousCount > 0 ? sb.toString() : null;
          break;
        }
        // The terminator goes only between lines, so banner lines "A" and "B" give "A",
        // terminator, "B", with nothing trailing.
        if (previousCount > 0) {
          sb.append(lineTerminator);
        }
        sb.append(new String(idLine, StandardCharsets.UTF_8));
        continue;
      }
      reader.consumeLF();
      if (hasLoadableEntries) {
        banner = sb.toString();
      } else {
        // With the flag clear an empty banner becomes null; with it set an empty banner stays "".
        banner = sb.length() > 0 ? sb.toString() : null;
      }
      break;
    }

    // The identification line is decoded as US-ASCII, while banner lines above were decoded as
    // UTF-8.
    StringReader idLineReader = new StringReader(new String(idLine, StandardCharsets.US_ASCII));
    String protocolVersion = readProtocolVersion(idLineReader);
    String softwareVersion = readSoftwareVersion(idLineReader);
    String comments = readComments(idLineReader);

    try {
      IdentificationString result =
          new IdentificationString(banner, protocolVersion, softwareVersion, comments);
      // Keeps the exact bytes received, not a reformatted copy.
      result.rawData = idLine;
      return result;
    } catch (Exception e) {
      // Constructor failures are rethrown as IOException so read keeps its declared exception
      // type.
      throw StreamUtils.asIOException(e);
    }
  }

  @Override
  public void write(Message request, OutputStream os) throws IOException {
    // Any other Message type fails here with ClassCastException.
    IdentificationString idString = (IdentificationString) request;

    writeLine(idString.banner, os);
    writeIdentification(idString, os);
    os.flush();
  }

  private void writeLine(String banner, OutputStream os) throws IOException {
    boolean hasProcessableData = MessageCodec.isFlagClear();
    if (hasProcessableData && banner == null) {
      return;
    }
    if (hasProcessableData && banner.isEmpty()) {
      return;
    }
    // With the flag clear the terminator is added only when the banner does not already end with
    // table entry 3; with it set, an empty banner is written unchanged and any other gets a
    // terminator.
    String line =
        hasProcessableData
            ? (banner.endsWith(stringTable[3]) ? banner : banner + lineTerminator)
            : (banner.isEmpty() ? banner : banner + lineTerminator);
    os.write(line.getBytes(StandardCharsets.UTF_8));
  }

  private void writeIdentification(IdentificationString idString, OutputStream os)
      throws IOException {
    os.write(formatIdentification(idString));
    // rawData is built with a different pattern than the bytes just written, and is set only after
    // the write succeeds.
    idString.rawData = formatBanner(idString);
  }

  private byte[] formatIdentification(IdentificationString idString) {
    boolean hasLoadableEntries = MessageCodec.isFlagSet();
    String pattern = stringTable[6];
    Object[] parameters = new Object[3];
    parameters[0] = idString.protocolVersion;
    parameters[1] = idString.softwareVersion;
    final String actualComment = idString.comments;

    // With the flag clear, null or empty comments give "" and "x" gives " x"; with it set the
    // comments pass through unchanged, null included.
    parameters[2] =
        !hasLoadableEntries
            ? actualComment == null
                ? ""
                : idString.comments.length() > 0 ? commentSeparator + idString.comments : ""
            : actualComment;

    return Interpolator.interpolate(pattern, parameters).getBytes(StandardCharsets.US_ASCII);
  }

  /**
   * Uses the same parameter rules as formatIdentification; only the pattern differs.
   */
  private byte[] formatBanner(IdentificationString idString) {
    boolean hasLoadableEntries = MessageCodec.isFlagSet();
    String pattern = stringTable[2];
    Object[] parameters = new Object[3];
    parameters[0] = idString.protocolVersion;
    parameters[1] = idString.softwareVersion;
    parameters[2] =
        !hasLoadableEntries
            ? (idString.comments == null
                ? ""
                : (idString.comments.length() > 0 ? commentSeparator + idString.comments : ""))
            : idString.comments;

    return Interpolator.interpolate(pattern, parameters).getBytes(StandardCharsets.US_ASCII);
  }

  private String readProtocolVersion(StringReader reader) throws IOException {
    // The first call discards everything up to the first '-'; with the flag clear, "P-2.0-Soft
    // note" gives "2.0" here, "Soft" for the software version and "note" for the comments.
    readUntil(fieldSeparator, reader);
    boolean hasProcessableData = MessageCodec.isFlagClear();
    String version = readUntil(fieldSeparator, reader);
    if (!hasProcessableData) {
      return version;
    }

    // With the flag clear a missing or empty protocol version is rejected with IOException.
    if (version != null && version.length() != 0) {
      return version;
    } else {
      throw new IOException(stringTable[1]);
    }
  }

  private String readSoftwareVersion(StringReader reader) throws IOException {
    boolean hasProcessableData = MessageCodec.isFlagSet();
    String text = readUntil(commentSeparator, reader);
    if (!hasProcessableData) {
      // A missing software version becomes "" only when the flag is clear.
      text = text != null ? text : "";
    }
    return text;
  }

  private String readComments(StringReader reader) throws IOException {
    boolean hasValidData = MessageCodec.isFlagSet();
    StringBuilder buffer = new StringBuilder();
    int value;
    // With the flag set, reading even one character returns null, so "" comes back only when
    // nothing remains; with it clear, the rest of the line is returned, or null if none.
    while ((value = reader.read()) != -1) {
      buffer.append((char) value);
      if (hasValidData) {
        return null;
      }
    }
    if (!hasValidData) {
      return buffer.length() <= 0 ? null : buffer.toString();
    }
    return buffer.toString();
  }

  // Reads up to the given separator; returns null if the end is reached with nothing read.
  private String readUntil(char separator, StringReader reader) throws IOException {
    boolean hasLoadableEntries = MessageCodec.isFlagClear();
    StringBuilder sb = new StringBuilder();

    int c;
    while ((c = reader.read()) != -1) {
      // With the flag set, the first character read is consumed and "" is returned, whatever that
      // character is.
      if (!hasLoadableEntries || c == separator) {
        return sb.toString();
      }
      sb.append((char) c);
    }

    // Reaching the end yields null only when nothing was collected.
    return sb.length() > 0 ? sb.toString() : null;
  }

  private static final String[] stringTable;

  // Decodes the string table in chunks, using a second key for the second part.
  static {
    // Seven slots, each prefilled with "" so unreached slots are never null.
    String[] localStringTable = new String[7];
    java.util.Arrays.fill(localStringTable, "");
    int index0 = 0;

    String buffer = "";
    int length = buffer.length();
    int index = -1;
    int i = 14;
    outer:
    for (;;) {
      int n = 106;
      index++;
      String substr = length == 0 ? "" : buffer.substring(index, index + i);
      int state = length == 0 ? 0 : -1;
      for (;;) {
        char[] substrChars = substr.toCharArray();
        int substrLength = substrChars.length;
        for (int i2 = 0; substrLength > i2; i2++) {
          substrChars[i2] = (char) (substrChars[i2] ^ (n ^ (i2 % 7 == 1 ? 79
              : i2 % 7 == 4 ? 122
                  : i2 % 7 == 5 ? 94
                      : i2 % 7 == 2 ? 63 : i2 % 7 == 0 ? 91 : i2 % 7 == 3 ? 54 : 53)));
        }
        substr = new String(substrChars).intern();
        switch (state) {
        case 0:
          localStringTable[index0++] = substr;
          index += i;
          if (index < length) {
            i = buffer.charAt(index);
            break;
          }
          stringTable = localStringTable;
          // The three constants are taken from the table on the single path that leaves the loop,
          // so each is assigned exactly once.
          identifierPrefix = stringTable[5];
          versionPrefix = stringTable[0];
          lineTerminator = stringTable[4];
          break outer;
        default:
          localStringTable[index0++] = substr;
          index += i;
          if (index < length) {
            i = buffer.charAt(index);
            continue outer;
          }
          buffer = "";
          length = buffer.length();
          // The second part starts with a chunk length of 16 and, below, base 94.
          i = 16;
          index = -1;
          break;
        }
        n = 94;
        index++;
        substr = buffer.substring(index, index + i);
        state = 0;
      }
    }
  }
}
