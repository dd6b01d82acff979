/*
 * Builds a tree bottom-up by keeping pushed nodes on one stack and saved scope bases on another.
 * mark saves the current base and starts a scope at the present push count. unwind or
 * unwindFlagged later pops the children pushed since then, links each one to a parent node,
 * restores the saved base and pushes the finished parent. rollback discards a scope's nodes
 * instead. All methods share pushCount and base, and scopes nest, so each mark expects a later
 * call that pops its saved base from marks.
 */
package com.elrorio.sscl;

import java.util.Stack;

class NodeStack {
   private Stack stack;
   private Stack marks;
   /**
    * Number of nodes counted in by push and out by pop, compared with base to find how many belong
    * to the open scope.
    */
   private int pushCount;
   /**
    * Push count when the innermost mark was made; nodes above it belong to that scope, and the
    * bases of outer scopes wait in marks.
    */
   private int base;
   /**
    * Set true once unwind or unwindFlagged pushes a finished node, and set false on
    * unwindFlagged's other exits; callers read it through isDone.
    */
   private boolean done;

   NodeStack() {
      this.stack = new Stack();
      this.marks = new Stack();
      this.pushCount = 0;
      this.base = 0;
   }

   boolean isDone() {
      return this.done;
   }

   void clear() {
      this.stack.removeAllElements();
      this.marks.removeAllElements();
      this.pushCount = 0;
      this.base = 0;
   }

   /**
    * Returns the bottom element, the earliest node still held; on an empty stack Vector.elementAt
    * throws.
    */
   Node first() {
      return (Node)this.stack.elementAt(0);
   }

   void push(Node node) {
      this.stack.push(node);
      ++this.pushCount;
   }

   Node pop() {
      int mode = ParseNode.probeMode();
      Object result = this;
      if (mode == 0) {
         // Popping below the open scope's base closes that scope implicitly and brings back the
         // outer base. For example, with base 3 and pushCount 3, the decrement gives 2, which is
         // below 3, so marks is popped.
         if (--((NodeStack)result).pushCount < this.base) {
            this.base = (Integer)this.marks.pop();
         }

         result = this.stack.pop();
      }

      return (Node)result;
   }

   Node peek() {
      return (Node)this.stack.peek();
   }

   /**
    * Size of the open scope: after a mark at push count 5 and two pushes, this gives 7 - 5 = 2.
    */
   int getDepth() {
      return this.pushCount - this.base;
   }

   void rollback(Node node) {
      int mode = ParseNode.probeMode();

      while(this.pushCount > this.base) {
         this.pop();
         if (mode != 0) {
            return;
         }

         if (mode != 0) {
            break;
         }
      }

      this.base = (Integer)this.marks.pop();
   }

   void mark(Node node) {
      // The outer base is saved before base is overwritten, so the matching unwind or rollback can
      // restore it.
      this.marks.push(new Integer(this.base));
      this.base = this.pushCount;
      node.open();
   }

   void unwind(Node node, int count) {
      int mode = ParseNode.getMode();
      // The outer base is restored before popping, so pop compares the children against the outer
      // scope rather than the one being closed.
      this.base = (Integer)this.marks.pop();

      while (count-- > 0) {
         Node child = this.pop();
         child.link(node);
         // Children come off in reverse push order while count counts down. With count 3, the
         // last-pushed child gets index 2 and the first-pushed gets 0, which keeps the source
         // order.
         node.relink(child, count);
         if (mode == 0) {
            return;
         }

         if (mode == 0) {
            break;
         }
      }

      node.close();
      // The finished node goes back on the stack, where it becomes a child in the enclosing scope.
      this.push(node);
      this.done = true;
   }

   void unwindFlagged(Node node, boolean condition) {
      int mode = ParseNode.getMode();
      // The flag picks between one child and none.
      int count = condition ? 1 : 0;
      if (mode != 0) {
         if (count == 0) {
            this.base = (Integer)this.marks.pop();
            this.done = false;
            return;
         }

         // Depth is taken before the outer base is restored at the next step, so it still counts
         // the nodes pushed since mark.
         count = this.getDepth();
      }

      this.base = (Integer)this.marks.pop();

      while (true) {
         if (count-- <= 0) {
            node.close();
            this.push(node);
            this.done = true;
            break;
         }

         Node child = this.pop();
         child.link(node);
         node.relink(child, count);
         if (mode == 0) {
            break;
         }

         if (mode == 0) {
            node.close();
            this.push(node);
            this.done = true;
            break;
         }
      }

      if (mode != 0) {
         return;
      }

      this.base = (Integer)this.marks.pop();
      this.done = false;
   }
}
