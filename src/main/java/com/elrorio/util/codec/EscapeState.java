package com.elrorio.util.codec;

/**
 * Line state entered after a backslash: the next character is taken literally.
 */
public class EscapeState implements LineState {

    // fields
    final PropertyMapFormat owner;

    // ctor
    public EscapeState(PropertyMapFormat owner) {
        this.owner = owner;
    }

    // public
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public LineState advance(char ch, StringBuffer buffer) {
        buffer.append(ch);
        return PropertyMapFormat.getContentState(owner);
    }

}
