/*
 * Start and end of an order's time block, each parsed as an int.
 */
package com.pelmevia.device.fridge.requestobject;

public class TimeControl {
public int start;
public int end;
}
