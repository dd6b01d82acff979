package com.elrorio.sscl;

public class PathAliasNode extends ParseNode {
    private String alias;
    private String path;

    public PathAliasNode(int kind) {
        super(kind);
    }

    public PathAliasNode(ParseContext parseContext, int kind) {
        super(parseContext, kind);
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws SSCLException {
        return visitor.visit(this, data);
    }

    public String getPath() {
        return path;
    }

    public String getAlias() {
        return alias;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

}
