/*
 * A parse node holding a key and an integer count, which accept hands to the visitor's matching
 * visit overload along with the caller's data.
 */
package com.elrorio.sscl;

public class LocalSetCommand extends ParseNode {
    private String key;
    private int count;

    public LocalSetCommand(int kind) {
        super(kind);
    }

    public LocalSetCommand(ParseContext parseContext, int kind) {
        super(parseContext, kind);
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws SSCLException {
        return visitor.visit(this, data);
    }

    public String getKey() {
        return key;
    }

    /**
     * Renders count as decimal text, so an unset count gives "0" and -5 gives "-5".
     */
    public String getValue() {
        return String.valueOf(count);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
