/* Stand-in for the iFlytek AIUI SDK (com.iflytek.aiui): the speech cloud is remote, so the agent only
   reports the state events a started agent would, on the main thread. Results (e.g. an nlp/iat result)
   can be handed in by a test through dispatchEvent. */
package com.iflytek.aiui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AIUIAgent {

    // Message types (the values the app sends).
    private static final int CMD_WAKEUP = 7;
    private static final int CMD_START_RECORD = 22;
    private static final int CMD_STOP_RECORD = 23;
    private static final int CMD_TTS = 27;
    private static final int TTS_START = 1;
    private static final int TTS_CANCEL = 4;

    // Event types and arguments.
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
            agent.deliver(event);
        }
    }

    public void sendMessage(AIUIMessage message) {
        switch (message.msgType) {
            case CMD_WAKEUP:
                report(EVENT_STATE, STATE_WORKING, 0);
                break;
            case CMD_START_RECORD:
                report(EVENT_START_RECORD, 0, 0);
                break;
            case CMD_STOP_RECORD:
                report(EVENT_STOP_RECORD, 0, 0);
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

    private void report(int eventType, int arg1, int arg2) {
        deliver(new AIUIEvent(eventType, arg1, arg2, "", null));
    }

    private void deliver(AIUIEvent event) {
        if (listener != null) {
            mainHandler.post(() -> listener.onEvent(event));
        }
    }
}
