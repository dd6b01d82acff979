/*
 * Linked chain element that pairs an index and an offset with a StackFrame, and points to the next
 * element through next.
 */
package com.elrorio.sscl;

final class Link {
   int index;
   StackFrame frame;
   int offset;
   Link next;
}
