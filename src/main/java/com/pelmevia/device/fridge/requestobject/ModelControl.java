/*
 * One mode entry of an order: an int modeltype paired with an int value.
 */
package com.pelmevia.device.fridge.requestobject;

public class ModelControl {
public int modeltype;
public int value;
}
