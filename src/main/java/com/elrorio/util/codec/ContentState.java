/*
 * Main state of the line reader: copies each character into the buffer, hands a backslash to the
 * owner's escape state, drops carriage returns and switches to the owner's end state at a line
 * feed.
 */
package com.elrorio.util.codec;

/**
 * Default line state: collects characters until a line feed, skipping carriage returns.
 */
public class ContentState implements LineState {

    // fields
    final PropertyMapFormat owner;

    // ctor
    public ContentState(PropertyMapFormat owner) {
        this.owner = owner;
    }

    // public
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public LineState advance(char ch, StringBuffer buffer) {
        switch (ch) {
            case '\\':
                return PropertyMapFormat.getEscapeState(owner);

            case '\n':
                return PropertyMapFormat.getEndState(owner);

            // An unescaped carriage return is dropped, so a line ending in CRLF reads the same as
            // one ending in LF.
            case '\r':
                return this;

            default:
                buffer.append(ch);
                return this;
        }
    }

}
