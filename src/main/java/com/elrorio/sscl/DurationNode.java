package com.elrorio.sscl;

public class DurationNode extends ParseNode {
    private int millis;

    public DurationNode(int kind) {
        super(kind);
    }

    public DurationNode(ParseContext parseContext, int kind) {
        super(parseContext, kind);
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws SSCLException {
        return visitor.visit(this, data);
    }

    public int getMillis() {
        return millis;
    }

    // the value is given in seconds
    public void setMillis(int millis) {
        this.millis = millis * 1000;
    }

}
