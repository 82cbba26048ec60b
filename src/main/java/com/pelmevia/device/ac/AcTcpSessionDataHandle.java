/*
 * Turns raw text from a TCP session into Android Handler messages for the air-conditioner screens.
 * Text without the substring "from" goes out unparsed as custom data, unless it carries the
 * ac0x0539 key. All other text is parsed as JSON and kept only when its devtype is 1281. It is
 * then routed by msgtype to one of the what codes declared here, with the raw text as obj and the
 * sender in the Bundle under "from". Every message goes through the one Handler passed to the
 * constructor.
 */
package com.pelmevia.device.ac;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelmevia.xmpp.TcpSessionDataHandle;
import com.pelmevia.xmpp.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AcTcpSessionDataHandle implements TcpSessionDataHandle {
    private static final String AC_CUSTOM_DATA = "CustomData";
    private static final String GET_GROUP_SWITCH = "getGroupSwitch";
    private static final String REINSTANTSTATUS = "reinstantstatus";
    private static final String REPORT_STATUS = "reportstatus";
    /**
     * The what codes run from 256 to 264, and the receiving Handler must switch on these same
     * values.
     */
    public static final int TcpAcStatusReceivedMessage = 256;
    public static final int TcpAcStatusChangedMessage = 257;
    public static final int TcpAcGetGroupSwitchMessage = 258;
    public static final int TcpAcGetMulityModeMessage = 259;
    public static final int TcpAcGetPeopleAdjustValueMessage = 260;
    public static final int TcpAcGetrechildenprotectMessage = 261;
    public static final int TcpAcGetRestTrainerMessage = 262;
    public static final int TcpAcGetReautoAirRefreshMessage = 263;
    public static final int TcpAcGetCustomData = 264;

    public static final int EPM25LightPollution = 1;
    public static final int EPM25ModeratePollution = 2;
    public static final int EPM25ServerPollution = 3;
    public static final int EPM25SeriousPollution = 4;

    private static final String REMULITY_MODES = "reMulityModes";
    private static final String REPEOPLE_ADJUST = "repeopleadjust";
    public static final String RECHILDEN_PROTECT = "rechildenprotect";
    public static final String RESTRAINER = "restrainer";
    public static final String REAUTO_AIRFRESH = "reautoairfresh";
    private final Handler ahandler;

    public AcTcpSessionDataHandle(Handler ahandler) {
        this.ahandler = ahandler;
    }

    @Override
    public void AnalyzeReceivedMsg(String msg, String from) {
        if (msg != null && !msg.equals("")) {
            // Turns the comma after the "ac0x0539" key into a colon, which makes that key a JSON
            // member; such text skips the "from" test and is always parsed.
            if (msg.contains("\"ac0x0539\",")) {
                msg = msg.replace("\"ac0x0539\",", "\"ac0x0539\":");
            } else if (!msg.contains("from")) {    //不含from的数据按自定义数据转发
                // The "from" test searches the whole text, so the word anywhere, even inside a
                // value, sends it down the JSON path; custom data carries no Bundle.
                Message message = new Message();
                message.what = TcpAcGetCustomData;
                message.obj = msg;
                ahandler.sendMessage(message);
                return;
            } 


            // A null result from JsonHelper drops the text without any message.
            JSONObject json = JsonHelper.loadJSON(msg);
            if (json == null) {
                return;
            }
            String msgtype = null;
            // A missing "msgtype" or "devtype" drops the message.
            try {
                msgtype = json.getString("msgtype");
                String devType = json.getString("devtype");
                // The device type is compared as text against "1281", ignoring case, and any other
                // value ends processing before a Message is sent.
                if (devType == null || !devType.equalsIgnoreCase("1281")) {
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            Message message = new Message();
            Bundle data = new Bundle();
            data.putString("from", from);
            message.setData(data);
            if (msgtype == null) {
                return;
            } else if (msgtype.equalsIgnoreCase(GET_GROUP_SWITCH)) {
                message.what = TcpAcGetGroupSwitchMessage;
                message.obj = msg;
            } else if (msgtype.equalsIgnoreCase(REINSTANTSTATUS)) {
                message.what = TcpAcStatusReceivedMessage;
                message.obj = msg;
            } else if (msgtype.equalsIgnoreCase(REPORT_STATUS)) {
                message.what = TcpAcStatusChangedMessage;
                message.obj = msg;
            } else if (msgtype.equalsIgnoreCase(REMULITY_MODES)) {
                //多个模式设置在一起。
                message.what = TcpAcGetMulityModeMessage;
                message.obj = msg;
            } else if (msgtype.equalsIgnoreCase(REPEOPLE_ADJUST)) {
                //人体自动调节
                message.what = TcpAcGetPeopleAdjustValueMessage;
                message.obj = msg;
            } else if (msgtype.contains(RECHILDEN_PROTECT)) {
                //童锁
                message.what = TcpAcGetrechildenprotectMessage;
                // This branch is reached by a case-sensitive substring test, so
                // "xrechildenprotect" lands here but "ReChildenProtect" does not; the next two
                // branches need an exact, case-sensitive match.
                message.obj = msg;
            } else if (msgtype.equals(RESTRAINER)) {
                //过滤网
                message.what = TcpAcGetRestTrainerMessage;
                message.obj = msg;
            } else if (msgtype.equals(REAUTO_AIRFRESH)) {
                //自动新风
                message.what = TcpAcGetReautoAirRefreshMessage;
                message.obj = msg;
            }

            // A msgtype that matched no branch still reaches here, and its message goes out with
            // what 0 and obj null, carrying only the sender in the Bundle.
            ahandler.sendMessage(message);
        }
    }
}
