/*
 * Builds the socket status request string: it fills in a RequestSocketStatus with sender and
 * target, serializes it with Gson, and encodes the bytes with Base64.encode for sending over MQTT.
 */
package com.pelmevia.device.plug;

import com.google.gson.Gson;

public class SocketTcpSessionCommand {

    Gson gson = new Gson();

    /**
     * Tcp请求智能插座组开关状态的命令
     */
    public String TcpGetGroupSwitchCommand(String from, String target){
        RequestSocketStatus rss = new RequestSocketStatus();
        rss.from = from;
        rss.target = target;
        String cmd = gson.toJson(rss);
        return Base64.encode(cmd.getBytes());
    }
}
