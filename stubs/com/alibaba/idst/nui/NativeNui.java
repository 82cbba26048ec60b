/* Stand-in for the Aliyun NUI speech SDK (com.alibaba.idst.nui), speech synthesis part: the TTS cloud is
   remote, so nothing is synthesized or played. A started task reports its start and then its end, a task
   cancelled before its end reports the cancel, each through the callback on the main thread. */
package com.alibaba.idst.nui;

import android.os.Handler;
import android.os.Looper;

public class NativeNui {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private INativeTtsCallback callback;
    private String playingTaskId;

    /**
     * The ticket is not read and 0 is returned every time, unlike the SDK, whose tts_initialize
     * takes its settings from the ticket and returns an error code when they are unusable.
     */
    public int tts_initialize(INativeTtsCallback callback, String ticket) {
        this.callback = callback;
        return 0;
    }

    public synchronized int startTts(String priority, String taskId, String text) {
        playingTaskId = taskId;
        deliver(INativeTtsCallback.TtsEvent.TTS_EVENT_START, taskId);
        mainHandler.post(() -> finish(INativeTtsCallback.TtsEvent.TTS_EVENT_END, taskId));
        return 0;
    }

    public int cancelTts(String taskId) {
        mainHandler.post(() -> finish(INativeTtsCallback.TtsEvent.TTS_EVENT_CANCEL, taskId));
        return 0;
    }

    private synchronized void finish(INativeTtsCallback.TtsEvent event, String taskId) {
        if (taskId == null || !taskId.equals(playingTaskId)) {
            return;
        }
        playingTaskId = null;
        deliver(event, taskId);
    }

    private void deliver(INativeTtsCallback.TtsEvent event, String taskId) {
        if (callback != null) {
            mainHandler.post(() -> callback.onTtsEventCallback(event, taskId, 0));
        }
    }
}
