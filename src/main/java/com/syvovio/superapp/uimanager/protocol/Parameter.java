/*
 * Holds one call argument as its raw text, plus the Type (INT, STRING or FLOAT) that says how to
 * convert it. Both fields are package-visible and start null.
 */
package com.syvovio.superapp.uimanager.protocol;

/**
 * One argument of a Function: its text value and the type it is converted to before the call.
 */
public class Parameter {

  public enum Type {
    INT,
    STRING,
    FLOAT
  }

  String value;
  Type type;

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  @Override
  public String toString() {
    return "Parameter{value='" + value + "', type=" + type + "}";
  }
}
