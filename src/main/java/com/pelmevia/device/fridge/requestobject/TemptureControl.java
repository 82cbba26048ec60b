/*
 * Three float values. Setters exist only for value1 and value3; value2 is assigned directly.
 */
package com.pelmevia.device.fridge.requestobject;

public class TemptureControl{
public float value1;
public float value2;
public float value3;
public void setValue1(float pos){
	this.value1 = pos;
}
public void setValue3(float pos){
	this.value3 = pos;
}
}
