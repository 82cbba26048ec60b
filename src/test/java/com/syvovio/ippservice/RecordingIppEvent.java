/*
 * Records the IPP core's callbacks as strings in a thread-safe list, which tests check with has or
 * poll with until. It extends Binder so it can be passed to registerEventHandler. Only the
 * callbacks the tests assert are recorded; the rest are accepted and dropped.
 */
package com.syvovio.ippservice;

import android.os.Binder;

import com.syvovio.ippmodel.IIppEvent;
import com.syvovio.ippmodel.IPPMsg;
import com.syvovio.ippmodel.IppDevice;
import com.syvovio.ippmodel.IppEventMsg;
import com.syvovio.ippmodel.IppHocoStatus;
import com.syvovio.ippmodel.VoiceMsg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Test listener for the IPP core: records what the core calls back, as "name:args". */
public class RecordingIppEvent extends Binder implements IIppEvent {
    /**
     * Copy-on-write because the core's thread appends while the test thread reads.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Exact match of the whole string, for example "report:FRIDGE0001,3,1,door".
     */
    public boolean has(String call) {
        return calls.contains(call);
    }

    /** Waits up to 5 s for the condition (core callbacks come on the core's own thread). */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        // Checks every 20 ms until 5000 ms have passed.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (condition.getAsBoolean()) return true;
        }
        // One last check after the deadline, so a condition that became true during the final
        // sleep still counts.
        return condition.getAsBoolean();
    }

    /**
     * Adds are keyed by UUID, while removes carry only the numeric id.
     */
    @Override public void onDeviceAdd(IppDevice d) { calls.add("add:" + d.getUUID()); }
    @Override public void onDeviceRemove(int id) { calls.add("remove:" + id); }
    @Override public void onDeviceEventReport(IppDevice d, int a, int b, String t) { calls.add("report:" + d.getUUID() + "," + a + "," + b + "," + t); }
    @Override public void OnStatusReport(String sn, String s) { calls.add("status:" + sn + "," + s); }
    @Override public void onMinaReturn(String msg) { calls.add("mina:" + msg); }
    /**
     * Only the id is recorded, and the status object is ignored.
     */
    @Override public void OnSendHocoStatus(int id, IppHocoStatus s) { calls.add("hoco:" + id); }
    @Override public void OnSendHighHocoStatus(int id, IppHocoStatus s) { calls.add("highHoco:" + id); }
    @Override public void OnSendCookerTimeLeft(int id, int a, int b) { calls.add("timeLeft:" + id + "," + a + "," + b); }
    @Override public void OnSendCookerTotalTime(int id, int a, int b) { calls.add("totalTime:" + id + "," + a + "," + b); }
    /**
     * This and the callbacks below record nothing, so has never matches them.
     */
    @Override public void onDeviceEventUpdate(int id, int v) { }
    @Override public void onUpdateValuesList(List<IppEventMsg> l) { }
    @Override public void onKickOff(String u, int t, String m) { }
    @Override public void onFriendOnline(String u, boolean b) { }
    @Override public void onDeviceOnline(String u, String ip, int p, boolean b) { }
    @Override public void onDeviceEvent(IppDevice d, byte[] data) { }
    @Override public void onDeviceEvent(IppDevice d, String n, int p) { }
    @Override public void onGetScreen(int s, byte[] img) { }
    @Override public void OnErrorSend(int t, int f, int id) { }
    @Override public void onIPPDeviceChannelChange(String a, String b, String c, String d) { }
    @Override public void onIPPDeviceSetAck(IppDevice d, int s, int r) { }
    @Override public void onMsgReceived(IPPMsg m) { }
    @Override public void onIPPNetworkDisconnect() { }
    @Override public void onSendVoiceMsgResponse(int r, boolean e) { }
    @Override public void onRecvVoiceMsg(VoiceMsg m) { }
}
