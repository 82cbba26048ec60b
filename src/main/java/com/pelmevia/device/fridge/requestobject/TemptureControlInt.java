/*
 * The int counterpart of TemptureControl, with the same three value field names.
 */
package com.pelmevia.device.fridge.requestobject;

public class TemptureControlInt {
public int value1;
public int value2;
public int value3;
}
