package com.elrorio.sscl;

public class NameFlagNode extends ParseNode {
    private String name;
    private boolean enabled;

    public NameFlagNode(int kind) {
        super(kind);
    }

    public NameFlagNode(ParseContext parseContext, int kind) {
        super(parseContext, kind);
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws SSCLException {
        return visitor.visit(this, data);
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
