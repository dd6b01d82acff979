/*
 * Holds one option NAME STRING statement as a leaf node; ParseContext stores the NAME through
 * setTitle, which getKey reads back, and the STRING through setBody.
 */
package com.elrorio.sscl;

public class OptionNode extends ParseNode {
    private String body;
    private String title;

    public OptionNode(int kind) {
        super(kind);
    }

    public OptionNode(ParseContext parseContext, int kind) {
        super(parseContext, kind);
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws SSCLException {
        return visitor.visit(this, data);
    }

    public String getKey() {
        return title;
    }

    /**
     * Returns the STRING token with its quotes still on, or null until setBody has run.
     */
    public String getValue() {
        return body;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

}
