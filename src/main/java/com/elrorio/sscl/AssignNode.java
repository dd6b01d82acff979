/*
 * Holds one assign NAME STRING statement, which ParseContext builds as a leaf with no children;
 * setName feeds getKey and setValue feeds getValue.
 */
package com.elrorio.sscl;

public class AssignNode extends ParseNode {
    private String value;
    private String name;

    public AssignNode(int kind) {
        super(kind);
    }

    public AssignNode(ParseContext parseContext, int kind) {
        super(parseContext, kind);
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws SSCLException {
        return visitor.visit(this, data);
    }

    public String getKey() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The text keeps its surrounding double quotes, because the lexer leaves them on the STRING
     * token.
     */
    public void setValue(String value) {
        this.value = value;
    }

}
