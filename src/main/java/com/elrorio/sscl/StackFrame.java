package com.elrorio.sscl;

public class StackFrame {

  public StackFrame next;

  public StackFrame parent;

  public int kind;

  public int left, top, right, bottom;

  public String label;

  @Override
  public String toString() {
    return label;
  }

  /**
   * Returns a new plain frame; the type is not used.
   */
  public static final StackFrame create(int type)   {
    return new StackFrame();
  }
}
