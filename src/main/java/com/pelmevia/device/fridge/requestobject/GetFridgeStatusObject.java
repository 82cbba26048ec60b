/*
 * Status request body with msgtype "instantstatus" and devtype "769"; from and target stay null
 * until set.
 */
package com.pelmevia.device.fridge.requestobject;

public class GetFridgeStatusObject {
public String msgtype;
public String from;
public String target;
public String devtype;
public GetFridgeStatusObject(){
	this.msgtype = "instantstatus";
	this.devtype = "769";
}
}
