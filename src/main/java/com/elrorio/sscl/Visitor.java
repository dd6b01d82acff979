/*
 * Double-dispatch interface with one visit overload per node type. Node.accept receives a Visitor,
 * so each kind of node can be handled by its own overload, which gets a caller-supplied data
 * object and returns a result or throws SSCLException.
 */
package com.elrorio.sscl;

interface Visitor {
   /**
    * Java chooses an overload from the static argument type at compile time, so a caller that
    * holds only a Node reference has to go through Node.accept to reach the matching method.
    */
   Object visit(ParseNode node, Object data) throws SSCLException;

   Object visit(ListNode node, Object data) throws SSCLException;

   Object visit(ExprNode node, Object data) throws SSCLException;

   Object visit(ValueNode node, Object data) throws SSCLException;

   Object visit(IdNode node, Object data) throws SSCLException;

   Object visit(TokenNode node, Object data) throws SSCLException;

   Object visit(SendWaitNode node, Object data) throws SSCLException;

   Object visit(PauseNode node, Object data) throws SSCLException;

   Object visit(PromptNode node, Object data) throws SSCLException;

   Object visit(PasswordPromptNode node, Object data) throws SSCLException;

   Object visit(AssignNode node, Object data) throws SSCLException;

   Object visit(LocalSetCommand node, Object data) throws SSCLException;

   Object visit(VariableNode node, Object data) throws SSCLException;

   Object visit(OptionNode node, Object data) throws SSCLException;

   Object visit(StringNode node, Object data) throws SSCLException;

   Object visit(TextNode node, Object data) throws SSCLException;

   Object visit(StmtNode node, Object data) throws SSCLException;

   Object visit(BlockNode node, Object data) throws SSCLException;
}
