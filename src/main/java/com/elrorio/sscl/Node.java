package com.elrorio.sscl;

/**
 * Tree node contract: open and close around building a node, a parent link, indexed child access
 * and count, and visitor dispatch through accept.
 */
public interface Node {
   void open();

   void close();

   void link(Node parent);

   Node getParent();

   void relink(Node child, int index);

   Node getChildAt(int index);

   int count();

   Object accept(Visitor visitor, Object data) throws SSCLException;
}
