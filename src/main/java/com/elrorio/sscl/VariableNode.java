/*
 * Holds the flag form of set NAME true|false; ParseContext builds this node only for true or
 * false, and a NUMBER value goes to LocalSetCommand instead.
 */
package com.elrorio.sscl;

public class VariableNode extends ParseNode {
    private String name;
    private boolean enabled;

    public VariableNode(int kind) {
        super(kind);
    }

    public VariableNode(ParseContext parseContext, int kind) {
        super(parseContext, kind);
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws SSCLException {
        return visitor.visit(this, data);
    }

    public String getKey() {
        return name;
    }

    /**
     * Yields the text "true" or "false"; before setEnabled runs, it is "false".
     */
    public String getValue() {
        return String.valueOf(enabled);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
