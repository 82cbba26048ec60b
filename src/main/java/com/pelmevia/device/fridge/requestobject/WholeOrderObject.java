/*
 * Order envelope. msgtype "order", ordertype 0 and type "769" are fixed here, and ordercode
 * defaults to 1029 until a caller overwrites it.
 */
package com.pelmevia.device.fridge.requestobject;

public class WholeOrderObject {
	public String msgtype;
	public String target;
	public int ordertype;
	public int ordercode;
	public OrderObject ordervalue;
	public String type;
	public String from;
public WholeOrderObject(){
	this.msgtype = "order";
	this.ordertype = 0;
	this.ordercode = 1029;
	this.type = "769";
	}
}
