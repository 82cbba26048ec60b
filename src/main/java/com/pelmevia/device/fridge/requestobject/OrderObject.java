/*
 * Order payload. model starts as an empty list, while the other fields start null; tempture is
 * typed Object and receives a TemptureControl when parsed.
 */
package com.pelmevia.device.fridge.requestobject;

import java.util.LinkedList;

public class OrderObject {
	public LinkedList<ModelControl> model;
	public Object tempture;
	public String door;
	public TimeControl time;
	public String resv;
	public String fridgetype;
public OrderObject(){
	this.model = new LinkedList<ModelControl>();
}
}
