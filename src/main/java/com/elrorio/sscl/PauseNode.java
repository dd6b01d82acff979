/*
 * Holds one pause NUMBER statement; the parser passes the count in seconds, and getDelay returns
 * it in milliseconds.
 */
package com.elrorio.sscl;

public class PauseNode extends ParseNode {
    private int millis;

    public PauseNode(int kind) {
        super(kind);
    }

    public PauseNode(ParseContext parseContext, int kind) {
        super(parseContext, kind);
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws SSCLException {
        return visitor.visit(this, data);
    }

    public int getDelay() {
        return millis;
    }

    // the value is given in seconds
    public void setMillis(int millis) {
        // Example: pause 3 stores 3000; in int arithmetic, counts above 2147483 wrap around.
        this.millis = millis * 1000;
    }

}
