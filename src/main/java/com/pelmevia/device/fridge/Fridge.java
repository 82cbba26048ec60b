/*
 * Adapts a fridge to the DeviceInterface contract by sending command strings through an
 * MqttManager and turning the replies into DeviceStatus objects. Callers must call
 * setHandlerThread, then init with the MqttManager, then setDeviceSN or connectDevice, because
 * each step builds what the next one uses. A blocking call sends its command while holding
 * syncLock, posts a timeout runnable on msgHandler and waits. FridgeMessageHandler runs on the
 * handler thread, stores each reply in a shared field and notifies syncLock. The nested ICommand
 * classes build an OrderObject for one setting and pass it through these send paths, and status
 * replies are also pushed to registered listeners.
 */
package com.pelmevia.device.fridge;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.syvovio.ippservice.IppCoreService;
import com.pelmevia.device.DeviceAalertListener;
import com.pelmevia.device.DeviceCategory;
import com.pelmevia.device.DeviceInterface;
import com.pelmevia.device.ICommand;
import com.pelmevia.device.MqttManager;
import com.pelmevia.device.OnDevicePropertyChange;
import com.pelmevia.device.OnDeviceStatusChange;
import com.pelmevia.device.data.DeviceStatus;
import com.pelmevia.device.encrypt.EncryptUtil;
import com.pelmevia.device.fridge.data.FridgeData;
import com.pelmevia.device.fridge.requestobject.ModelControl;
import com.pelmevia.device.fridge.requestobject.OrderObject;
import com.pelmevia.device.fridge.requestobject.TemptureControl;
import com.pelmevia.device.fridge.requestobject.TemptureControlInt;
import com.pelmevia.device.fridge.requestobject.TimeControl;
import com.pelmevia.xmpp.util.JsonHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Fridge implements DeviceInterface {

    /**
     * Message code posted to msgHandler when a send throws. Its handler clears operateSuccess and
     * notifies syncLock, which wakes a caller waiting on it.
     */
    private static final int SEND_COMMAND_EXCEPTION = 6;
    private HandlerThread devHandlerThread;
    /**
     * Text of the last custom-data reply (message 589844). sendSyncRawCommand(String) resets it to
     * "" before sending and then returns it, so "" there means no such reply came before the
     * 20-second wait ended.
     */
    private String CustomData = "";
    /**
     * Reply timeout in milliseconds, 10000 by default. It is both the timeout-task delay and the
     * wait limit in getDeviceStatus and sendSyncRawCommand(command, sn); the one-argument
     * sendSyncRawCommand uses a fixed 20000 instead.
     */
    private int COMMAND_OVER_TIME = 10000;
    /**
     * Monitor shared by every blocking call and by FridgeMessageHandler: callers wait on it and
     * the handler thread notifies it. operateSuccess and isWaitOperation are always changed while
     * holding it.
     */
    private final Object syncLock = new Object();
    /**
     * Set true only when a status reply whose "from" matches FridgeData.Scncode arrives.
     * sendSyncRawCommand(command, sn) reads it as its result and then resets it to false.
     */
    private boolean operateSuccess = false;
    /**
     * True only between the start of a wait and its return. A timeout runnable that fires after
     * the wait has ended therefore finds it false and does nothing.
     */
    private boolean isWaitOperation = false;
    private FridgeMessageHandler msgHandler;
    /**
     * Builds the operation command strings for the nested command classes; status requests create
     * their own FridgeTcpSessionCommand instead.
     */
    private final FridgeTcpSessionCommand commandData = new FridgeTcpSessionCommand();
    /**
     * Serial set by setDeviceSN. The one-argument sendSyncRawCommand refuses to send while it is
     * empty, and custom-data replies are reported under it. CreateFridgeChatCmd does not set it.
     */
    protected String FSN = "";
    private MqttManager mqttManager;
    private FridgeTcpSessionDataHandle tcpSessionHandler;
    private final ArrayList<OnDeviceStatusChange> onStatusListenerList = new ArrayList<OnDeviceStatusChange>();
    /**
     * Text of the last status message handled for code 65539. getDeviceStatus takes it and sets it
     * back to null, and its timeout runnable also nulls it so that a timed-out call returns null.
     */
    private String fridgeStatusJson;
    private String userID;

    /**
     * Affects later calls only. A value of 0 makes Object.wait unbounded, but the timeout task
     * posted with delay 0 runs almost at once and ends the wait. A negative value makes
     * Object.wait throw IllegalArgumentException.
     */
    public void setRequestTimeout(int timeoutMilliSecond) {
        COMMAND_OVER_TIME = timeoutMilliSecond;
    }

    /**
     * Writes the serial both to FSN and to the static FridgeData.Scncode, which every command and
     * reply check reads, then subscribes tcpSessionHandler to that serial. mqttManager must
     * already be set by init, or this throws NullPointerException.
     */
    @Override
    public void setDeviceSN(String sn) {
        FSN = sn;
        FridgeData.Scncode = sn;
        mqttManager.addChatListener(tcpSessionHandler, sn);
    }

    /**
     * The uuid is ignored; only the serial is used.
     */
    @Override
    public void setDeviceSNWithUuid(String sn, String uuid) {
        setDeviceSN(sn);
    }

    /**
     * Blocks the calling thread for up to COMMAND_OVER_TIME milliseconds waiting for a status
     * reply and returns it wrapped in a DeviceStatus, or null when the wait ends without one.
     * Replies and the timeout task run on the handler thread, so calling this on that thread
     * stalls both until the wait's own limit passes.
     */
    @Override
    public DeviceStatus getDeviceStatus() {
        FridgeTcpSessionCommand commandreq = new FridgeTcpSessionCommand();
        Log.i("mqtt", "Fridge getDeviceStatus()");
        try {
            Runnable timeoutTask = new Runnable() {
                public void run() {
                    synchronized (syncLock) {
                        // Clearing the stored reply makes the waiter return null even if a status
                        // message was stored just before the timeout.
                        if (isWaitOperation) {
                            fridgeStatusJson = null;
                            syncLock.notify();  //唤醒等待该锁的线程

                            return;
                        }
                    }
                }
            };

            //等待操作结果
            synchronized (syncLock) {
                try {
                    // Uses FridgeData.Scncode rather than FSN, so the request goes to whichever
                    // serial setDeviceSN or CreateFridgeChatCmd wrote last.
                    mqttManager.sendCommand(commandreq.TcpGetFridgeCommand(userID, FridgeData.Scncode), FridgeData.Scncode);
                    msgHandler.postDelayed(timeoutTask, COMMAND_OVER_TIME);
                    isWaitOperation = true;
                    // The wait has no loop and no condition check, so whichever notify on syncLock
                    // comes first ends it: the timeout runnable, a status reply, a custom-data
                    // reply or a send exception. The command is sent under the lock, so a reply
                    // cannot be handled before this wait begins.
                    syncLock.wait(COMMAND_OVER_TIME);
                    isWaitOperation = false;
                    // Only this call's pending timeout is removed; queued replies stay.
                    msgHandler.removeCallbacks(timeoutTask);

                    // Null here means no status text was stored when the wait ended, which
                    // includes every case where the timeout task ran first.
                    if (fridgeStatusJson == null)
                        return null;

                    // The stored text is taken and cleared so that a later call cannot return this
                    // same reply.
                    String statusString = fridgeStatusJson;
                    fridgeStatusJson = null;
                    DeviceStatus status = new DeviceStatus();
                    status.setRawDeviceStatus(statusString);

                    return status;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            Message msg = msgHandler.obtainMessage(SEND_COMMAND_EXCEPTION);
            msgHandler.sendMessage(msg);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends a raw command to FSN and blocks for up to 20 seconds for a custom-data reply,
     * returning its text. It returns "" for a null command, an empty FSN, or a wait that ends
     * without such a reply. A status reply also wakes the wait and then yields whatever CustomData
     * holds, normally "".
     */
    public String sendSyncRawCommand(String command) throws Exception {
        CustomData = "";
        if (null == command || FSN.equals(""))
            return "";

        // Unlike the other timeout tasks, this one changes no result field, because CustomData
        // already holds "" unless a reply arrived.
        Runnable timeoutTask = new Runnable() {
            public void run() {
                synchronized (syncLock) {
                    if (isWaitOperation) {
                        syncLock.notify();  //唤醒等待该锁的线程
                    }
                }
            }
        };

        // wait for the reply data or the timeout
        synchronized (syncLock) {
            try {
                mqttManager.sendCommand(command, FSN);
                msgHandler.postDelayed(timeoutTask, 20000L);
                isWaitOperation = true;
                syncLock.wait(20000L);
                isWaitOperation = false;
                msgHandler.removeCallbacks(timeoutTask);
            } catch (InterruptedException e) {
                e.printStackTrace();
                isWaitOperation = false;
            }
            return CustomData;
        }
    }

    /**
     * Blocks for up to COMMAND_OVER_TIME for an acknowledgement and returns true only if a status
     * reply from FridgeData.Scncode arrived first. The reply is matched against that static
     * serial, not against the sn argument. For example, with Scncode "ABC" a reply whose "from" is
     * "abc" counts, while a custom-data reply or the timeout gives false.
     */
    @Override
    public boolean sendSyncRawCommand(String command, String sn) throws Exception {
        Log.i("mqtt", "Fridge sendSyncRawCommand sn:"+sn+" command:"+command);
        if (null == command || null == sn)
            return false;

        Runnable timeoutTask = new Runnable() {
            public void run() {
                synchronized (syncLock) {
                    if (isWaitOperation) {
                        operateSuccess = false;
                        syncLock.notify();  //唤醒等待该锁的线程
                    }
                }
            }
        };

        //等待操作结果
        synchronized (syncLock) {
            try {
                mqttManager.sendCommand(command, sn);
                msgHandler.postDelayed(timeoutTask, COMMAND_OVER_TIME);
                isWaitOperation = true;
                syncLock.wait(COMMAND_OVER_TIME);
                isWaitOperation = false;
                msgHandler.removeCallbacks(timeoutTask);

                boolean bResult = operateSuccess;
                // Reset so that the next call starts from false and a stale success cannot carry
                // over into it.
                operateSuccess = false;

                return bResult;

            } catch (InterruptedException e) {
                isWaitOperation = false;
                operateSuccess = false;
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Fire-and-forget: returns as soon as the command is handed to mqttManager, and silently skips
     * null or empty arguments. Exceptions from sendCommand propagate to the caller.
     */
    @Override
    public void sendAsyncRawCommand(String command, String sn) throws Exception {
        if (TextUtils.isEmpty(command) || TextUtils.isEmpty(sn))
            return;

        mqttManager.sendCommand(command, sn);
    }

    /**
     * Runs the command on the calling thread, so a command built on sendSyncRawCommand blocks
     * here. A null command returns false.
     */
    @Override
    public boolean sendCommand(ICommand command) {
        if (command != null)
            return command.execute();

        return false;
    }

    @Override
    public void setHandlerThread(HandlerThread handlerThread) {
        devHandlerThread = handlerThread;
    }

    /**
     * setHandlerThread must come first. Without a handler thread, mqttManager is stored but
     * msgHandler and tcpSessionHandler stay null, and later blocking calls throw
     * NullPointerException on msgHandler. An argument of any other type is ignored.
     */
    @Override
    public void init(Object arg) {
        if (arg instanceof MqttManager) {
            mqttManager = (MqttManager) arg;
            if (devHandlerThread != null) {
                // Binding the handler to the handler thread's looper means replies are processed
                // on that thread, separate from the caller that waits on syncLock.
                msgHandler = new FridgeMessageHandler(devHandlerThread.getLooper());
                tcpSessionHandler = new FridgeTcpSessionDataHandle(msgHandler);
            }
        }
    }

    @Override
    public DeviceCategory getDeviceCategory() {
        return DeviceCategory.FRIDGE;
    }

    /**
     * Null and already-registered listeners are ignored, so each listener is called once per
     * forwarded message.
     */
    @Override
    public void registerDeviceStatusListener(OnDeviceStatusChange change) {
        if (change != null && !onStatusListenerList.contains(change)) {
            onStatusListenerList.add(change);
        }
    }

    @Override
    public void unRegisterDeviceStatusListener(OnDeviceStatusChange change) {
        if (change != null)
            onStatusListenerList.remove(change);
    }

    @Override
    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * Holds the mode, on/off value and result of a work-mode or food-priority command; those
     * commands fill it after sending.
     */
    class DataCollectPara {
        int mode;
        int onff;
        boolean ret;
    }

    /**
     * Sends a camera operation with empty model, temperature and time parts and does not wait for
     * a reply. A true result means only that the send did not throw.
     */
    public class SetCameraWorkModel implements ICommand {

        @Override
        public boolean execute() {
            OrderObject cmd = new OrderObject();
            ModelControl modelControl = new ModelControl();
            TemptureControl temp = new TemptureControl();
            TimeControl timeControl = new TimeControl();
            cmd.fridgetype = "";
            cmd.door = "";
            cmd.model.add(modelControl);
            cmd.tempture = temp;
            cmd.time = timeControl;

            try {
                sendAsyncRawCommand(commandData.TcpOperationCommand(userID, FridgeData.Scncode, cmd, "Camera"), FridgeData.Scncode);
                return true;
            } catch (Exception e) {
                Message msg = msgHandler.obtainMessage(SEND_COMMAND_EXCEPTION);
                msgHandler.sendMessage(msg);
                e.printStackTrace();
            }

            return false;
        }

    }
    /**
     * Requests one status report for the given serial without waiting. The reply arrives later as
     * message 65539 and reaches listeners only if its sender matches FridgeData.Scncode. A null or
     * empty serial returns false without sending.
     */
    public class RequestFridgeDataCmd implements ICommand {

        String sn;

        public RequestFridgeDataCmd(String id) {
            sn = id;
        }


        @Override
        public boolean execute() {

            if (sn == null || sn.equals(""))
                return false;

            //发送请求设备状态命令
            FridgeTcpSessionCommand commandreq = new FridgeTcpSessionCommand();

            try {
                mqttManager.sendCommand(commandreq.TcpGetFridgeCommand(userID, sn), sn);
            } catch (Exception e) {
                Message msg = msgHandler.obtainMessage(SEND_COMMAND_EXCEPTION);
                msgHandler.sendMessage(msg);
                e.printStackTrace();
                return false;
            }

            return true;
        }
    }
    /**
     * Subscribes to a serial the way setDeviceSN does but leaves FSN unchanged. The one-argument
     * sendSyncRawCommand therefore still refuses to send if FSN was never set.
     */
    public class CreateFridgeChatCmd implements ICommand {

        String sn;

        public CreateFridgeChatCmd(String id) {
            sn = id;
        }


        @Override
        public boolean execute() {

            if (sn == null || sn.equals(""))
                return false;

            FridgeData.Scncode = sn;
            mqttManager.addChatListener(tcpSessionHandler, sn);

            return true;
        }
    }
    /**
     * Sends a "workmodel" operation carrying the mode and on/off value, then waits for an
     * acknowledgement through sendSyncRawCommand(command, sn). The result is false on timeout, on
     * a mismatched or unreadable reply, or when sending throws.
     */
    public class SetWorkModeCmd implements ICommand {

        private final int mode;
        private final int onoff;

        public SetWorkModeCmd(int mode, int onoff) {
            this.mode = mode;
            this.onoff = onoff;
        }

        @Override
        public boolean execute() {

            boolean bResult = false;
            OrderObject cmd = new OrderObject();
            ModelControl modelControl = new ModelControl();
            modelControl.modeltype = mode;
            modelControl.value = onoff;
            TemptureControl temp = new TemptureControl();
            TimeControl timeControl = new TimeControl();
            cmd.fridgetype = "";
            cmd.door = "";
            cmd.model.add(modelControl);
            cmd.tempture = temp;
            cmd.time = timeControl;

            try {
                bResult = sendSyncRawCommand(commandData.TcpOperationCommand(userID, FridgeData.Scncode, cmd, "workmodel"), FridgeData.Scncode);
                DataCollectPara para = new DataCollectPara();
                para.mode = mode;
                para.onff = onoff;
                para.ret = bResult;
            } catch (Exception e) {
                Message msg = msgHandler.obtainMessage(SEND_COMMAND_EXCEPTION);
                msgHandler.sendMessage(msg);
                e.printStackTrace();
            }

            return bResult;
        }

    }
    /**
     * Same as SetWorkModeCmd, but for two modes it also carries a temperature.
     */
    public class SetFoodPriorityCmd implements ICommand {

        private final int mode;
        private final int onoff;
        private final int temper;

        public SetFoodPriorityCmd(int mode, int onoff, int temper) {
            this.mode = mode;
            this.onoff = onoff;
            this.temper = temper;
        }


        @Override
        public boolean execute() {

            boolean bResult = false;
            OrderObject cmd = new OrderObject();
            ModelControl modelControl = new ModelControl();
            modelControl.modeltype = mode;
            modelControl.value = onoff;
            TemptureControl temp = new TemptureControl();
            TimeControl timeControl = new TimeControl();

            // Mode 11 puts the temperature in value1 and mode 12 in value3, the same fields
            // SetTempCmd uses for the cold and freezer boxes. Any other mode sends no temperature,
            // so temper is ignored. For example, SetFoodPriorityCmd(12, 1, -20) sends modeltype
            // 12, value 1 and value3 -20.
            if (mode == 11) {
                temp.setValue1(temper);
            } else if (mode == 12) {
                temp.setValue3(temper);
            }
            cmd.fridgetype = "";
            cmd.door = "";
            cmd.model.add(modelControl);
            cmd.tempture = temp;
            cmd.time = timeControl;


            try {
                bResult = sendSyncRawCommand(commandData.TcpOperationCommand(userID, FridgeData.Scncode, cmd, "workmodel"), FridgeData.Scncode);
                DataCollectPara para = new DataCollectPara();
                para.mode = mode;
                para.onff = onoff;
                para.ret = bResult;

            } catch (Exception e) {
                Message msg = msgHandler.obtainMessage(SEND_COMMAND_EXCEPTION);
                msgHandler.sendMessage(msg);
                e.printStackTrace();
            }

            return bResult;
        }


    }
    /**
     * Sends a "resv" operation whose resv field carries the given string as is; the no-argument
     * constructor sends "". It waits for an acknowledgement like the other setters.
     */
    public class setFridgeResvData implements ICommand {

        String Resvdata = "";

        public setFridgeResvData() {

        }


        public setFridgeResvData(String data) {
            Resvdata = data;
        }

        @Override
        public boolean execute() {

            boolean bResult = false;
            OrderObject cmd = new OrderObject();
            ModelControl modelControl = new ModelControl();
            TemptureControl temp = new TemptureControl();
            TimeControl timeControl = new TimeControl();
            cmd.fridgetype = "";
            cmd.door = "";
            cmd.model.add(modelControl);
            cmd.tempture = temp;
            cmd.resv = Resvdata;
            cmd.time = timeControl;
            try {
                bResult = sendSyncRawCommand(commandData.TcpOperationCommand(userID, FridgeData.Scncode, cmd, "resv"), FridgeData.Scncode);

            } catch (Exception e) {
                Message msg = msgHandler.obtainMessage(SEND_COMMAND_EXCEPTION);
                msgHandler.sendMessage(msg);
                e.printStackTrace();
            }

            return bResult;
        }

    }
    /**
     * Integer variant of SetTempCmd: the box type selects both the value field that carries the
     * temperature and the operation tag.
     */
    public class SetTempCmdInt implements ICommand {
        private final FridgeTempType tempType;
        private final int temp;

        public SetTempCmdInt(FridgeTempType tempType, int temp) {
            this.tempType = tempType;
            this.temp = temp;
        }

        @Override
        public boolean execute() {
            boolean bResult = false;
            OrderObject cmd = new OrderObject();
            ModelControl modelControl = new ModelControl();
            TemptureControlInt tempControl = new TemptureControlInt();
            TimeControl timeControl = new TimeControl();
            String type = "";
            // A null tempType throws NullPointerException here, outside the try, so it escapes
            // execute. A box type not listed leaves the tag as "" and sets no value.
            switch (tempType) {
                case VERIABLE_BOX:
                    tempControl.value2 = temp;
                    type = "ChangeTemp";
                    break;
                case COLD_BOX:
                    tempControl.value1 = temp;
                    type = "ColdTemp";
                    break;
                case FREEZ_BOX:
                    tempControl.value3 = temp;
                    type = "FreezeTemp";
                    break;
            }

            cmd.fridgetype = "";
            cmd.door = "";
            cmd.model.add(modelControl);
            cmd.tempture = tempControl;
            cmd.time = timeControl;

            try {
                bResult = sendSyncRawCommand(commandData.TcpOperationCommand(userID, FridgeData.Scncode, cmd, type), FridgeData.Scncode);
            } catch (Exception e) {
                Message msg = msgHandler.obtainMessage(SEND_COMMAND_EXCEPTION);
                msgHandler.sendMessage(msg);
                e.printStackTrace();
            }

            return bResult;
        }

    }
    /**
     * Float variant using TemptureControl. For example, SetTempCmd(COLD_BOX, 4.5f) sets value1 to
     * 4.5 and uses the tag "ColdTemp".
     */
    public class SetTempCmd implements ICommand {

        private final FridgeTempType tempType;
        private final float temp;

        public SetTempCmd(FridgeTempType tempType, float temp) {
            this.tempType = tempType;
            this.temp = temp;
        }

        @Override
        public boolean execute() {
            boolean bResult = false;
            OrderObject cmd = new OrderObject();
            ModelControl modelControl = new ModelControl();
            TemptureControl tempControl = new TemptureControl();
            TimeControl timeControl = new TimeControl();

            String type = "";
            switch (tempType) {
                case VERIABLE_BOX:
                    tempControl.value2 = temp;
                    type = "ChangeTemp";
                    break;
                case COLD_BOX:
                    tempControl.value1 = temp;
                    type = "ColdTemp";
                    break;
                case FREEZ_BOX:
                    tempControl.value3 = temp;
                    type = "FreezeTemp";
                    break;
            }

            cmd.fridgetype = "";
            cmd.door = "";
            cmd.model.add(modelControl);
            cmd.tempture = tempControl;
            cmd.time = timeControl;


            try {
                bResult = sendSyncRawCommand(commandData.TcpOperationCommand(userID, FridgeData.Scncode, cmd, type), FridgeData.Scncode);
            } catch (Exception e) {
                Message msg = msgHandler.obtainMessage(SEND_COMMAND_EXCEPTION);
                msgHandler.sendMessage(msg);
                e.printStackTrace();
            }

            return bResult;
        }

    }

    /**
     * Runs on the handler thread given to init. It fills the reply fields from incoming messages
     * and wakes the caller waiting on syncLock.
     */
    private class FridgeMessageHandler extends Handler {
        FridgeMessageHandler(Looper lp) {
            super(lp);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Status message: the text is stored before any check, so fridgeStatusJson is
                // overwritten even by a reply from another serial.
                case 65539:  //同步到设备状态
                    fridgeStatusJson = null;
                    if (msg.obj instanceof String) {
                        fridgeStatusJson = (String) msg.obj;
                    }

                    if (fridgeStatusJson != null) {
                        JSONObject jObject = JsonHelper.loadJSON(fridgeStatusJson);
                        if (jObject != null) {
                            try {
                                // getString throws JSONException when "from" is missing; that
                                // reaches the catch below and fails the waiting call.
                                String fridgeSN = jObject.getString("from");

                                Log.i("fridge", "111fridgeSN: "+fridgeSN+" FridgeData.Scncode "+FridgeData.Scncode);
                                if (fridgeSN != null) {
                                    // Only a reply from the current serial wakes the waiter with
                                    // success and is forwarded. A reply from any other serial
                                    // neither notifies nor reaches listeners, so the waiter runs
                                    // to its timeout.
                                    if (fridgeSN.equalsIgnoreCase(FridgeData.Scncode)) {

                                        Log.i("fridge", "222fridgeSN: "+fridgeSN+" FridgeData.Scncode "+FridgeData.Scncode);
                                        // The lock is held only for the flag and the notify. The
                                        // listener callbacks below run without it, and the woken
                                        // caller can proceed in the meantime.
                                        synchronized (syncLock) {
                                            operateSuccess = true;
                                            syncLock.notify();  //唤醒等待该锁的线程
                                        }

                                        DeviceStatus status = new DeviceStatus();
                                        status.setDeviceSN(fridgeSN);
                                        status.setRawDeviceStatus(fridgeStatusJson);

                                        // Listeners are called on the handler thread in
                                        // registration order.
                                        for (OnDeviceStatusChange change : onStatusListenerList) {
                                            change.onStatusChange(status);
                                        }

                                    }
                                } else {
                                    synchronized (syncLock) {
                                        operateSuccess = false;
                                        syncLock.notify();  //唤醒等待该锁的线程
                                    }
                                }
                            } catch (JSONException e) {
                                synchronized (syncLock) {
                                    operateSuccess = false;
                                    syncLock.notify();  //唤醒等待该锁的线程
                                }

                                e.printStackTrace();
                            }
                        }
                    } else {
                        synchronized (syncLock) {
                            operateSuccess = false;
                            syncLock.notify();  //唤醒等待该锁的线程
                        }
                    }
                    break;

                case 589844:  // custom data received from the device

                    // A non-string payload keeps the previous CustomData, which is still notified
                    // and forwarded.
                    if (msg.obj instanceof String) {
                        CustomData = (String) msg.obj;
                    }
                    // This wakes the waiter without touching operateSuccess, so a caller of
                    // sendSyncRawCommand(command, sn) woken here gets false.
                    synchronized (syncLock) {
                        syncLock.notify();
                    }
                    DeviceStatus status = new DeviceStatus();
                    // Reported under FSN, not under a serial read from the message.
                    status.setDeviceSN(FSN);
                    status.setRawDeviceStatus(CustomData);

                    for (OnDeviceStatusChange change : onStatusListenerList) {
                        change.onStatusChange(status);
                    }
                    break;
                // Posted by the catch blocks when a send throws.
                case SEND_COMMAND_EXCEPTION:
                    //因网络或其他错误的异常引起命令没有能够及时发送出去
                    synchronized (syncLock) {
                        operateSuccess = false;
                        syncLock.notify();  //唤醒等待该锁的线程
                    }
                    break;


                default:
                    break;
            }
        }
    }





    /**
     * These setters block the calling thread for up to COMMAND_OVER_TIME through their command. A
     * null Integer argument throws NullPointerException when it is unboxed into the command's int
     * fields.
     */
    public boolean setWorkMode(Integer mode, Integer onoff) {
        SetWorkModeCmd condition = new SetWorkModeCmd(mode, onoff);
        return sendCommand(condition);
    }

    /**
     * Uses SetTempCmdInt, so temp reaches the device as an integer.
     */
    public boolean setColdTemprature(Integer temp) {
        SetTempCmdInt condition = new SetTempCmdInt(FridgeTempType.COLD_BOX,temp);
        return sendCommand(condition);
    }

    public boolean setFreezeTemprature(Integer temp) {
        SetTempCmdInt condition = new SetTempCmdInt(FridgeTempType.FREEZ_BOX,temp);
        return sendCommand(condition);
    }

    public boolean setVariableTemprature(Integer temp) {
        SetTempCmdInt condition = new SetTempCmdInt(FridgeTempType.VERIABLE_BOX,temp);
        return sendCommand(condition);
    }

    /**
     * The Float variants use SetTempCmd with the same box-to-tag mapping as the integer ones.
     */
    public boolean setColdTempratureFloat(Float temp) {
        SetTempCmd condition = new SetTempCmd(FridgeTempType.COLD_BOX,temp);
        return sendCommand(condition);
    }

    public boolean setFreezeTempratureFloat(Float temp) {
        SetTempCmd condition = new SetTempCmd(FridgeTempType.FREEZ_BOX,temp);
        return sendCommand(condition);
    }

    public boolean setVariableTempratureFloat(Float temp) {
        SetTempCmd condition = new SetTempCmd(FridgeTempType.VERIABLE_BOX,temp);
        return sendCommand(condition);
    }

    public boolean setResvData(String cmd) {
        setFridgeResvData condition = new setFridgeResvData(cmd);
        return sendCommand(condition);
    }

    /**
     * Returns true once the camera command is sent, without waiting for a reply.
     */
    public boolean setCameraWorkModel() {
        SetCameraWorkModel condition = new SetCameraWorkModel();
        return sendCommand(condition);
    }


    /**
     * Returns the raw status text, or null when getDeviceStatus gets no reply in time or the send
     * fails.
     */
    public String getSyncFridgeStatus() {
        DeviceStatus deviceStatus = getDeviceStatus();

        if (deviceStatus != null)
            return deviceStatus.getRawDeviceStatus();

        return null;
    }

    /**
     * Always returns false without sending any request.
     */
    @Override
    public boolean cmdDeviceUpdate() {
        return false;
    }

    @Override
    public void Deviceinfo(String arg0) {

    }

    /**
     * instanceof is false only for null, so a null serial does nothing. Otherwise the serial is
     * subscribed and one status request is sent, and its reply reaches listeners asynchronously.
     * Both command results are ignored, and FSN is not set here.
     */
    @Override
    public void connectDevice(String sn) {
        if (sn instanceof String) {

            CreateFridgeChatCmd condition = new CreateFridgeChatCmd(sn);
            sendCommand(condition);

            //主动请求一次设备状态
            RequestFridgeDataCmd requestStatusCmd = new RequestFridgeDataCmd(sn);
            sendCommand(requestStatusCmd);
        }
    }

    @Override
    public void registerDevicePropertyListener(OnDevicePropertyChange arg0) {

    }

    @Override
    public void setContext(Context context) {

    }

    @Override
    public void setDeviceAlertLisenter(DeviceAalertListener alarmLisenter) {

    }

    @Override
    public void setEncryptKey(String sn, String encryptKey) {
        EncryptUtil.addEncryptKeyWithSn(sn, encryptKey);
    }

    @Override
    public void setIPPDevList() {

    }

    @Override
    public void setIPPServerBinder(IppCoreService.IppCoreBinder binder) {

    }

    @Override
    public void unRegisterDevicePropertyListener(OnDevicePropertyChange arg0) {

    }

    /**
     * Returns null without contacting the device, as does every getter from here through
     * getDoorStatus.
     */
    public Integer getColdTemprature() {
        return null;
    }

    public Float getColdTempratureFloat() {
        return null;
    }

    public Integer getFreezeTemprature() {
        return null;
    }

    public Float getFreezeTempratureFloat() {
        return null;
    }

    public Integer getIndoorTemprature() {
        return null;
    }

    public Float getIndoorTempratureFloat() {
        return null;
    }

    public Integer getSensorColdTemprature() {
        return null;
    }

    public Float getSensorColdTempratureFloat() {
        return null;
    }

    public Integer getSensorFreezeTemprature() {
        return null;
    }

    public Float getSensorFreezeTempratureFloat() {
        return null;
    }

    public Integer getSensorVariableTemprature() {
        return null;
    }

    public Float getSensorVariableTempratureFloat() {
        return null;
    }

    public Integer getVariableTemprature() {
        return null;
    }

    public Float getVariableTempratureFloat() {
        return null;
    }

    public Integer getWorkMode(Integer mode) {
        return null;
    }

    public int[] getDoorStatus() {
        return null;
    }

    /**
     * Returns false without sending anything, as do the time-window, Wi-Fi, auto-mode and
     * activation-code setters below.
     */
    @Override
    public boolean setPower(Integer onoff) {
        return false;
    }

    public boolean setLowTimeStart(Integer hour, Integer minite) {
        return false;
    }

    public boolean setLowTimeEnd(Integer hour, Integer minite) {
        return false;
    }

    public boolean setHighTimeStart(Integer hour, Integer minite) {
        return false;
    }

    public boolean setHighTimeEnd(Integer hour, Integer minite) {
        return false;
    }

    public Integer getLowTimeStart() {
        return null;
    }

    public Integer getLowTimeEnd() {
        return null;
    }

    public boolean setWIFISSID(String SSID) {
        return false;
    }

    public boolean setWIFIPASSWORD(String password) {
        return false;
    }





    @Override
    public boolean setAutoMode(Integer Model) {
        return false;
    }



    public boolean setACTIVECODE(String code) {
        return false;
    }

    /**
     * This query and the version and update queries below return null or false without contacting
     * the device.
     */
    @Override
    public String getDeviceNewVersion() {
        return null;
    }

    @Override
    public boolean isChooseUpdate() {

        return false;

    }

    @Override
    public boolean isForceUpdate() {
        return false;
    }

    @Override
    public String getDeviceUpdateInfo() {
        return null;
    }

    @Override
    public String getDeviceVersion() {
        return null;
    }

    /**
     * Does nothing, so the handler, the listeners and the chat subscription stay in place after
     * release.
     */
    @Override
    public void release() {

    }

    @Override
    public boolean cmdDeviceUpdate(String Version) {
        return false;
    }



}
