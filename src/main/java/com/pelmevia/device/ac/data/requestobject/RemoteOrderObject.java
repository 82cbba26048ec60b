/*
 * Remote control message whose msgtype is "order"; ordercode starts at -1 and strings start empty.
 */
package com.pelmevia.device.ac.data.requestobject;

/**
 * 远程控制对象
 */
public class RemoteOrderObject {
    public String msgtype = "order";
    public String from = "";
    public String target = "";
    public int ordertype = 0;
    public int ordercode = -1;
    
    public String ordervalue = "";
}
