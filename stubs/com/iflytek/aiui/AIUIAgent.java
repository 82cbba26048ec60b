/* Stand-in for the iFlytek AIUI SDK (com.iflytek.aiui): the speech cloud is remote, so the agent only
   reports the state events a started agent would, on the main thread: for each recording its start, then its
   stop, when the app stops it or when the speaker's turn ends (the engine stops recording by itself then).
   Results (e.g. an nlp/iat result; nlp ends the turn) can be handed in by a test through dispatchEvent. */
package com.iflytek.aiui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class AIUIAgent {

    // Message types (the values the app sends).
    private static final int CMD_WAKEUP = 7;
    private static final int CMD_START_RECORD = 22;
    private static final int CMD_STOP_RECORD = 23;
    private static final int CMD_TTS = 27;
    private static final int TTS_START = 1;
    private static final int TTS_CANCEL = 4;

    // Event types and arguments.
    private static final int EVENT_RESULT = 1;
    private static final int EVENT_STATE = 3;
    private static final int STATE_READY = 2;
    private static final int STATE_WORKING = 3;
    private static final int EVENT_START_RECORD = 11;
    private static final int EVENT_STOP_RECORD = 12;
    private static final int EVENT_TTS = 15;
    private static final int TTS_SPEAK_COMPLETED = 5;

    private static volatile AIUIAgent current;

    private final AIUIListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean recording;

    private AIUIAgent(AIUIListener listener) {
        this.listener = listener;
    }

    public static AIUIAgent createAgent(Context context, String params, AIUIListener listener) {
        AIUIAgent agent = new AIUIAgent(listener);
        current = agent;
        agent.report(EVENT_STATE, STATE_READY, 0);
        return agent;
    }

    /** Test hook: delivers an event (e.g. a recognition result) to the listener of the last created agent. */
    public static void dispatchEvent(AIUIEvent event) {
        AIUIAgent agent = current;
        if (agent != null) {
            if (agent.recording && event.eventType == EVENT_RESULT && "nlp".equals(sub(event))) {
                agent.stopRecording();
            }
            agent.deliver(event);
        }
    }

    public void sendMessage(AIUIMessage message) {
        switch (message.msgType) {
            case CMD_WAKEUP:
                report(EVENT_STATE, STATE_WORKING, 0);
                break;
            case CMD_START_RECORD:
                recording = true;
                report(EVENT_START_RECORD, 0, 0);
                break;
            case CMD_STOP_RECORD:
                if (recording) {
                    stopRecording();
                }
                break;
            case CMD_TTS:
                // Nothing is synthesized, so a started or cancelled playback is over at once.
                if (message.arg1 == TTS_START || message.arg1 == TTS_CANCEL) {
                    report(EVENT_TTS, TTS_SPEAK_COMPLETED, 0);
                }
                break;
            default:
                // Text input, parameters and resource sync would go to the cloud: no answer comes.
                break;
        }
    }

    private void stopRecording() {
        recording = false;
        report(EVENT_STOP_RECORD, 0, 0);
    }

    /** The kind of a result (iat, nlp...): info's data[0].params.sub. */
    private static String sub(AIUIEvent event) {
        try {
            return new JSONObject(event.info).getJSONArray("data").getJSONObject(0).getJSONObject("params").optString("sub");
        } catch (Exception e) {
            return "";
        }
    }

    private void report(int eventType, int arg1, int arg2) {
        deliver(new AIUIEvent(eventType, arg1, arg2, "", null));
    }

    private void deliver(AIUIEvent event) {
        if (listener != null) {
            mainHandler.post(() -> listener.onEvent(event));
        }
    }
}
