/*
 * Holds one sendwait STRING STRING statement: the first text, set through setPath, is what getData
 * returns to be sent, and the second, set through setAlias, is what getWaitFor returns.
 */
package com.elrorio.sscl;

public class SendWaitNode extends ParseNode {
    private String alias;
    private String path;

    public SendWaitNode(int kind) {
        super(kind);
    }

    public SendWaitNode(ParseContext parseContext, int kind) {
        super(parseContext, kind);
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws SSCLException {
        return visitor.visit(this, data);
    }

    /**
     * Both texts keep their quotes, as the lexer leaves them.
     */
    public String getData() {
        return path;
    }

    public String getWaitFor() {
        return alias;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

}
