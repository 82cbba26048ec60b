/*
 * Holds one named call: a name, an ordered list of Parameter values, and a return value that is
 * set separately after construction; toString prints all three.
 */
package com.syvovio.superapp.uimanager.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Function {

  public Function() {

  }

  /**
   * The varargs are copied in order into a new ArrayList sized to their count. A call with only a
   * name gives an empty list, while passing an explicit null array leaves ParameterList null.
   */
  public Function(String name, Parameter... tparams) {

    if (tparams != null) {
      ParameterList = new ArrayList<Parameter>(tparams.length);
      Collections.addAll(ParameterList, tparams);

    }
    this.name = name;
  }

  String name;
  List<Parameter> ParameterList;

  @Override
  public String toString() {
    return "Function{name='" + name + "', ParameterList=" + ParameterList + ", returnValue="
        + returnValue + "}";
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setParameterList(List<Parameter> parameterList) {
    ParameterList = parameterList;
  }


  /**
   * Returns the same field as getName.
   */
  public String getFunciotnName() {
    return name;
  }

  public List<Parameter> getParameterList() {
    return ParameterList;
  }

  Object returnValue;

  public void setReturnValue(Object object) {
    returnValue = object;
  }

  public String getName() {
    return name;
  }


  public Object getReturnValue() {
    return returnValue;
  }

}
