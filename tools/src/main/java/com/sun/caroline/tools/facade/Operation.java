/*
 * Names the four actions a resource can perform. getOp trims and lowercases its input, so " Delete
 * " maps to DELETE, and any other word raises IllegalArgumentException.
 */
package com.sun.caroline.tools.facade;

import java.text.MessageFormat;

public enum Operation {

  CREATE,
  RETRIEVE,
  UPDATE,
  DELETE;

  public Operation getOp(final String op) {
    String val = op.trim().toLowerCase();
    if (val.equals("create")) {
      return Operation.CREATE;
    } else if (val.equals("retrieve")) {
      return Operation.RETRIEVE;
    } else if (val.equals("update")) {
      return Operation.UPDATE;
    } else if (val.equals("delete")) {
      return Operation.DELETE;
    }
    throw new IllegalArgumentException(MessageFormat.format("unknown operation: {0}", op));
  }
}
