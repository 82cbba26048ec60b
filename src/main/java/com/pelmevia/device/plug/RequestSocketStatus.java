/*
 * Holds the fields that Gson serializes into the socket status request; from and target are filled
 * in for each request.
 */
package com.pelmevia.device.plug;

public class RequestSocketStatus {
    public String msgtype = "reorder";
    public String type = "1281";
    public String ordertype = "0";
    public int ordercode = 6;
    public String ordervalue="";

    public String from;
    public String target;

}
