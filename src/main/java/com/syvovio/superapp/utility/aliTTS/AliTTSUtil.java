package com.syvovio.superapp.utility.aliTTS;

import com.alibaba.idst.nui.INativeTtsCallback;
import com.alibaba.idst.nui.NativeNui;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.utility.AppUtil;
import com.hm.logutil.HmLogUtil;

import java.util.LinkedList;
import java.util.Queue;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * 阿里云语音合成：按顺序播报H5传来的文本，每段播报结束后回调H5
 */
public class AliTTSUtil {
    private static final String TAG = "AliTTSUtil";

    private final NativeNui mNativeNui = new NativeNui();
    private final Queue<SpeakItem> mSpeakQueue = new LinkedList<>();
    private SpeakItem mCurrentItem;
    private int mTaskIndex = 0;

    public static AliTTSUtil getInstance() {
        return InstanceHolder.instance;
    }

    private AliTTSUtil() {
        JSONObject ticket = JsonUtil.getJsonObject();
        JsonUtil.put(ticket, "workspace", SuperApplictacion.get().getFilesDir().getAbsolutePath());
        JsonUtil.put(ticket, "device_id", AppUtil.getUniqueId());
        int ret = mNativeNui.tts_initialize(mTtsCallback, ticket.toString());
        HmLogUtil.d(TAG, "tts_initialize " + ret);
    }

    /**
     * isStream为true时是流式文本中的一段，排在前面的文本后播报；否则打断当前播报，只播报这段文本
     */
    public synchronized void startSpeak(String text, CallbackContext callbackContext, boolean isStream) {
        HmLogUtil.d(TAG, "startSpeak isStream:" + isStream, text);
        if (!isStream) {
            mSpeakQueue.clear();
            if (mCurrentItem != null) {
                mNativeNui.cancelTts(mCurrentItem.taskId);
            }
        }
        mSpeakQueue.add(new SpeakItem(text, callbackContext));
        if (mCurrentItem == null) {
            speakNext();
        }
    }

    public synchronized void stopSpeak() {
        HmLogUtil.d(TAG, "stopSpeak 停止播报");
        mSpeakQueue.clear();
        if (mCurrentItem != null) {
            mNativeNui.cancelTts(mCurrentItem.taskId);
        }
    }

    private void speakNext() {
        mCurrentItem = mSpeakQueue.poll();
        if (mCurrentItem == null) {
            return;
        }
        mCurrentItem.taskId = String.valueOf(++mTaskIndex);
        mNativeNui.startTts("1", mCurrentItem.taskId, mCurrentItem.text);
    }

    private final INativeTtsCallback mTtsCallback = (event, taskId, retCode) -> {
        synchronized (AliTTSUtil.this) {
            HmLogUtil.d(TAG, "onTtsEventCallback " + event, taskId, String.valueOf(retCode));
            if (event == INativeTtsCallback.TtsEvent.TTS_EVENT_START
                    || mCurrentItem == null || !mCurrentItem.taskId.equals(taskId)) {
                return;
            }
            // 播报结束或被打断都算这段已播完
            CallbackContext callbackContext = mCurrentItem.callbackContext;
            if (callbackContext != null) {
                if (event == INativeTtsCallback.TtsEvent.TTS_EVENT_ERROR) {
                    callbackContext.error("语音播报失败：" + retCode);
                } else {
                    callbackContext.success();
                }
            }
            speakNext();
        }
    };

    private static class SpeakItem {
        final String text;
        final CallbackContext callbackContext;
        String taskId;

        SpeakItem(String text, CallbackContext callbackContext) {
            this.text = text;
            this.callbackContext = callbackContext;
        }
    }

    private static final class InstanceHolder {
        final static AliTTSUtil instance = new AliTTSUtil();
    }
}
