package com.syvovio.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.syvovio.superapp.uimanager.protocol.Parameter;
import com.syvovio.superapp.uimanager.protocol.WebInvokeNative;

import org.junit.Test;

/** The web pages' action JSON as the Cordova bridge hands it to JsonUtil.fromJson(json, WebInvokeNative.class). */
public class JsonUtilTest {

    @Test
    public void actionWithDataOfUnexpectedTypeStillYieldsTheAction() {
        // "data" is a List<ConfigureInfo> in the bean, but pages send an object (e.g. {phone}); "va" is an int
        String json = "{\"action\":\"ACTIVITY_CHANGE_PHONE\",\"data\":{\"phone\":\"13800000000\"},\"va\":\"x\","
                + "\"deviceSn\":\"SN1\",\"functions\":[{\"name\":\"setPower\",\"ParameterList\":[{\"value\":\"1\",\"type\":\"INT\"}]}]}";

        WebInvokeNative win = JsonUtil.fromJson(json, WebInvokeNative.class);

        assertNotNull(win);
        assertEquals(WebInvokeNative.ACTION.ACTIVITY_CHANGE_PHONE, win.getAction());
        assertNull(win.getData());
        assertEquals(0, win.getVa());
        assertEquals("SN1", win.getDeviceSn());
        assertEquals("setPower", win.getFunctions().get(0).getFunciotnName());
        assertEquals(Parameter.Type.INT, win.getFunctions().get(0).getParameterList().get(0).getType());
    }

    @Test
    public void wellTypedDataIsRead() {
        String json = "{\"action\":\"ACTIVITY_SET_REMIND\",\"data\":[{\"is_send\":\"1\",\"smt_id\":3}]}";

        WebInvokeNative win = JsonUtil.fromJson(json, WebInvokeNative.class);

        assertEquals(WebInvokeNative.ACTION.ACTIVITY_SET_REMIND, win.getAction());
        assertEquals("1", win.getData().get(0).getIs_send());
        assertEquals(3, win.getData().get(0).getSmt_id());
    }
}
