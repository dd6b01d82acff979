package com.elrorio.sscl;

public class TitleBodyNode extends ParseNode {
    private String body;
    private String title;

    public TitleBodyNode(int kind) {
        super(kind);
    }

    public TitleBodyNode(ParseContext parseContext, int kind) {
        super(parseContext, kind);
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws SSCLException {
        return visitor.visit(this, data);
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

}
