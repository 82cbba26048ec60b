/* Stand-in for the Aliyun NUI speech SDK (com.alibaba.idst.nui), speech synthesis part: the callback
   through which the engine reports the state of a synthesis task. */
package com.alibaba.idst.nui;

public interface INativeTtsCallback {

    enum TtsEvent {
        TTS_EVENT_START,
        TTS_EVENT_END,
        TTS_EVENT_CANCEL,
        TTS_EVENT_ERROR
    }

    void onTtsEventCallback(TtsEvent event, String taskId, int retCode);
}
