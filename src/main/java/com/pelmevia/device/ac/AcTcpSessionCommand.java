/*
 * Builds JSON command strings for a TCP session. Each method fills a fresh request object with
 * sender, target and either an order code and value or a device type, then serializes it with the
 * instance's Gson. Nothing is kept between calls apart from that Gson instance.
 */
package com.pelmevia.device.ac;

import com.google.gson.Gson;
import com.pelmevia.device.ac.data.requestobject.RemoteOrderObject;
import com.pelmevia.device.ac.data.requestobject.RequestAcStatu;
import com.pelmevia.device.ac.data.requestobject.RequestGroupSwitch;
import com.pelmevia.device.ac.data.requestobject.RequestMulityModes;
import com.pelmevia.device.ac.data.requestobject.RequestPeopleAdjust;

public class AcTcpSessionCommand {

    /**
     * By default Gson uses field names as JSON keys and omits null fields, so a null argument is
     * absent from the output rather than written as null.
     */
    Gson gson = new Gson();

    public String TcpOperationCommand(String from,String target,int ordercode,String ordervalue){
        RemoteOrderObject operationObject = new RemoteOrderObject();
        operationObject.from = from;
        operationObject.target = target;
        operationObject.ordercode = ordercode;
        operationObject.ordervalue = ordervalue;
        return gson.toJson(operationObject);
    }

    /**
     * The four query builders differ only in the request class they serialize. Any other fields of
     * that class keep their initial values.
     */
    public String TcpGetAcStatusCommand(String from,String target,String devtype){
        RequestAcStatu acStatuObject = new RequestAcStatu();
        acStatuObject.devtype = devtype;
        acStatuObject.from = from;
        acStatuObject.target = target;
        return gson.toJson(acStatuObject);
    }

    public String TcpGetGroupSwitchCommand(String from,String target,String devtype){
        RequestGroupSwitch groupSwitchObject = new RequestGroupSwitch();
        groupSwitchObject.devtype = devtype;
        groupSwitchObject.from = from;
        groupSwitchObject.target = target;
        return gson.toJson(groupSwitchObject);
    }

    public String TcpGetMulityModesCommand(String from,String target, String devtype){
        RequestMulityModes requestMulityModesObject = new RequestMulityModes();
        requestMulityModesObject.devtype = devtype;
        requestMulityModesObject.from = from;
        requestMulityModesObject.target = target;
        return gson.toJson(requestMulityModesObject);
    }

    public String TcpGetPeopleAdjustCommand(String from,String target, String devtype){
        RequestPeopleAdjust requestPeopleAdjult = new RequestPeopleAdjust();
        requestPeopleAdjult.devtype = devtype;
        requestPeopleAdjult.from = from;
        requestPeopleAdjult.target = target;
        return gson.toJson(requestPeopleAdjult);
    }

}
