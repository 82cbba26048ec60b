/*
 * Runs the native IPP core on its own HandlerThread and passes the core's callbacks to one
 * registered listener. The caller registers a listener with registerIppEvent, then calls
 * startService, which posts a start message. The handler thread then calls IppCoreJni.initCore
 * with a new IppEvent, whose methods forward each native callback to the listener held in the
 * static mEvent. stopService and destoryService post to the same queue, so deinit and looper
 * shutdown run on that thread in the order they were posted.
 */
package com.syvovio.ippservice;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.syvovio.ippjni.IppCoreJni;
import com.syvovio.ippmodel.IIppEvent;
import com.syvovio.ippmodel.IPPMsg;
import com.syvovio.ippmodel.IppDevice;
import com.syvovio.ippmodel.IppEventMsg;
import com.syvovio.ippmodel.IppHocoStatus;
import com.syvovio.ippmodel.VoiceMsg;

import java.util.List;

public class IppServiceManager  implements IServiceManager{
	private static final String TAG = "IppServiceManager";
	/**
	 * Static so the static nested IppEvent can read it, which means one listener is shared by
	 * every manager instance. A later registerIppEvent call replaces it for all of them, and null
	 * stops all forwarding.
	 */
	private static IIppEvent mEvent;
	private HandlerThread eventThread = new HandlerThread("IppEventThread");
	private EventHandler mHandler;

	public IppServiceManager(){
		// The thread must be started before getLooper, which returns null for an unstarted thread
		// and otherwise waits until the looper is ready.
		eventThread.start();
		mHandler = new EventHandler(eventThread.getLooper());
	}

	public void stopService(){
		// Only queues the request; deinitCore runs later on eventThread, after any start message
		// already queued.
		mHandler.obtainMessage(EventHandler.EVENT_IPP_STOP).sendToTarget();
	}

	public void destoryService(){
		// Once handled, this quits the looper, so messages posted after it are not delivered and
		// the manager cannot be started again.
		mHandler.obtainMessage(EventHandler.EVENT_IPP_DESTORY).sendToTarget();
	}

	public void startService() {
		try {
			// With no listener registered, the exception is only printed and the start message
			// below is still posted. Callbacks are then dropped by IppEvent's null checks until a
			// listener is set.
			startWithThrow();
		} catch (ServiceStartException e) {
			e.printStackTrace();
		}
		mHandler.obtainMessage(EventHandler.EVENT_IPP_START).sendToTarget();
	}
	

	public void registerIppEvent(IIppEvent event) {
		// Can be called before or after startService, because IppEvent reads mEvent on each
		// callback instead of capturing it.
		mEvent = event;
	}

	private void startWithThrow() throws ServiceStartException {
		if (null == mEvent)
			throw new ServiceStartException("To start the ipp service, you must call method registerIppEvent() first.");
	}
	
	/**
	 * Handed to the native core by initCore. Each override checks mEvent at call time and forwards
	 * its arguments unchanged, so a callback that arrives while no listener is set is discarded,
	 * not queued.
	 */
	public static class IppEvent implements IIppEvent{

		//数据包上报
		@Override
		public void onDeviceEvent(IppDevice ippDevice, byte[] dataBytes) {
			if (mEvent != null) {
                mEvent.onDeviceEvent(ippDevice,dataBytes);
            }
		}
		//每个event上报一次
        @Override
        public void onDeviceEvent(IppDevice ippDevice, String endpoint, int event) {

        }

        @Override
		public void onUpdateValuesList(List<IppEventMsg> msgList) {
			if (mEvent != null) {
                mEvent.onUpdateValuesList(msgList);
            }
		}

		@Override
		public void onDeviceRemove(int deviceid) {
            Log.v(TAG, "onDeviceRemove" + deviceid);
			if (mEvent != null) {
                mEvent.onDeviceRemove(deviceid);
            }
		}

		@Override
		public void onDeviceAdd(IppDevice d) {
            // d.getDeviceID() is evaluated before the listener check, so d must be non-null here.
            Log.v(TAG,"onDeviceAdd" + d.getDeviceID());
			if (mEvent != null) {
                mEvent.onDeviceAdd(d);
            }
		}

		@Override
		public void onDeviceEventUpdate(int deviceid, int event) {
            Log.v(TAG,"onDeviceEventUpdate");
			if (mEvent != null) {
                mEvent.onDeviceEventUpdate(deviceid, event);
            }
		}

		@Override
		public void onIPPDeviceSetAck(IppDevice device, int event, int result) {
			if (mEvent != null) {
                mEvent.onIPPDeviceSetAck(device, event, result);
            }
		}

		@Override
		public void onIPPNetworkDisconnect() {
			if (mEvent != null) {
                mEvent.onIPPNetworkDisconnect();
            }
		}

		@Override
		public void onDeviceEventReport(IppDevice device, int deviceID, int flag, String devicename) {
			if (mEvent != null) {
                mEvent.onDeviceEventReport(device, deviceID, flag, devicename);
            }
		}

		@Override
		public void onSendVoiceMsgResponse(int msgid, boolean result) {
			if (mEvent != null) {
                mEvent.onSendVoiceMsgResponse(msgid, result);
            }
		}

		@Override
		public void onRecvVoiceMsg(VoiceMsg msg) {
			if (mEvent != null) {
                mEvent.onRecvVoiceMsg(msg);
            }
		}

		@Override
		public void onIPPDeviceChannelChange(String p2pMac, String softApName, String softapPwd, String mainouiid) {
			if (mEvent != null) {
                mEvent.onIPPDeviceChannelChange(p2pMac, softApName, softapPwd, mainouiid);
            }
		}

		@Override
		public void onKickOff(String dstUsrId, int state, String username) {
			if (mEvent != null) {
                mEvent.onKickOff(dstUsrId, state, username);
            }
		}

		@Override
		public void onFriendOnline(String username, boolean isOnline) {
			if (mEvent != null) {
                mEvent.onFriendOnline(username, isOnline);
            }
		}

		@Override
		public void onDeviceOnline(String uuid, String devicename, int flag, boolean online) {
			if (mEvent != null) {
                mEvent.onDeviceOnline(uuid, devicename, flag, online);
            }
		}

		@Override
		public void onMsgReceived(IPPMsg msg) {
			if (mEvent != null) {
                mEvent.onMsgReceived(msg);
            }
		}

		@Override
		public void onMinaReturn(String mjson) {
			if (mEvent != null) {
                mEvent.onMinaReturn(mjson);
            }
		}

		@Override
		public void onGetScreen(int deviceid, byte[] mscreen) {
			if (mEvent != null) {
                mEvent.onGetScreen(deviceid, mscreen);
            }
		}

		@Override
		public void OnStatusReport(String uuid, String status) {
			if (mEvent != null) {
                mEvent.OnStatusReport(uuid, status);
            }
		}
		
		@Override
		public void OnSendHocoStatus(int deviceId, IppHocoStatus hocoStatus)
		{
			if (mEvent != null) {
                mEvent.OnSendHocoStatus(deviceId, hocoStatus);
            }
		}

		@Override
		public void OnErrorSend(int deviceId , int status, int data)
		{
			if (mEvent != null) {
				mEvent.OnErrorSend(deviceId, status, data);
			}
		}
		
        public void OnSendCookerTotalTime(int deviceId, int type, int data){
            if (mEvent != null) {
                mEvent.OnSendCookerTotalTime(deviceId, type, data);
            }
        }

		@Override
		public void OnSendCookerTimeLeft(int deviceId, int type, int data){
			if (mEvent != null) {
				mEvent.OnSendCookerTimeLeft(deviceId, type, data);
			}
		}

		@Override
		public void OnSendHighHocoStatus(int deviceId, IppHocoStatus hocoStatus)
		{
			if (mEvent != null) {
				mEvent.OnSendHighHocoStatus(deviceId, hocoStatus);
			}
		}

    }

    /**
     * Runs on eventThread's looper, so initCore, deinitCore and quit execute one at a time in
     * message order.
     */
    private class EventHandler extends Handler {
		public static final int EVENT_IPP_START = 16;
		public static final int EVENT_IPP_STOP = 17;
		public static final int EVENT_IPP_DESTORY = 18;

    	public EventHandler(Looper looper) {
    		super(looper);
    	}
    	@Override
        public void handleMessage(Message msg) {
            switch(msg.what) {

                case EVENT_IPP_START:
                    // A fresh IppEvent is created on each start; it holds no state, so every
                    // instance forwards to the same static listener.
                    IppCoreJni.initCore(new IppEvent());
                    break;
				case EVENT_IPP_STOP:
					IppCoreJni.deinitCore();
					break;
				case EVENT_IPP_DESTORY:
					// Quitting discards any messages still pending and ends eventThread's loop.
					getLooper().quit();
					break;
                default:
                    break;
            }
        }
    }
    
    
}
