package com.elrorio.sscl;

interface Visitor {
   Object visit(ParseNode node, Object data) throws SSCLException;

   Object visit(ListNode node, Object data) throws SSCLException;

   Object visit(ExprNode node, Object data) throws SSCLException;

   Object visit(ValueNode node, Object data) throws SSCLException;

   Object visit(IdNode node, Object data) throws SSCLException;

   Object visit(TokenNode node, Object data) throws SSCLException;

   Object visit(OperatorNode node, Object data) throws SSCLException;

   Object visit(OperandNode node, Object data) throws SSCLException;

   Object visit(PairNode node, Object data) throws SSCLException;

   Object visit(TaggedPairNode node, Object data) throws SSCLException;

   Object visit(CommandNode node, Object data) throws SSCLException;

   Object visit(LocalSetCommand node, Object data) throws SSCLException;

   Object visit(BranchNode node, Object data) throws SSCLException;

   Object visit(ClauseNode node, Object data) throws SSCLException;

   Object visit(StringNode node, Object data) throws SSCLException;

   Object visit(TextNode node, Object data) throws SSCLException;

   Object visit(StmtNode node, Object data) throws SSCLException;

   Object visit(BlockNode node, Object data) throws SSCLException;
}
