/*
 * Wraps one AIUI agent as a process-wide singleton for voice recognition, text-to-speech and
 * entity data sync. Callers start or stop recording or send text. The agent's events come back to
 * one listener, which rebuilds the recognized text from partial results, reports volume changes
 * and hands a final Result to the registered OnVoiceRecognizeListener. Text to speak is rewritten
 * first, then sent or queued; the synthesis event drains that queue before the stored Cordova
 * callback is answered. Sync commands are sent as messages, and processCmdReturnEvent handles
 * their returns, sometimes scheduling a delayed status query.
 */
package com.syvovio.superapp.utility.aiui;

import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;

import com.syvovio.base.util.JsonUtil;
import com.syvovio.superapp.SuperApplictacion;
import com.syvovio.superapp.utility.AppUtil;
import com.hm.logutil.HmLogUtil;
import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIListener;
import com.iflytek.aiui.AIUIMessage;
import com.iflytek.aiui.AIUISetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method sends messages to the one agent, and the listener changes the same fields in
 * response, so these fields follow the order in which the agent delivers events.
 */
public class AIUIUtil {
    private static final String TAG = "AIUIUtil";


    /**
     * Created once in the constructor with the listener below, and used by every method that talks
     * to the SDK.
     */
    private final AIUIAgent mAIUIAgent;
    private OnVoiceRecognizeListener mOnVoiceRecognizeListener;
    /**
     * Id passed to the latest stopRecord; startRecord refuses to start a session whose id equals
     * it. This covers a stop that arrives before its start.
     */
    private String mStopRecognizeId;
    /**
     * Set by startRecord and cleared by stopRecord or the stop-record event. It blocks a second
     * start and decides whether the sleep event is answered.
     */
    private boolean mIsRecording = false;
    private Vibrator mVibrator;
    /**
     * Latest iat segment, which a later "rpl" result may still replace. It is moved into the
     * history list only when a non-replacing segment follows.
     */
    private String mCurrentRecognizeText;
    /**
     * Finished segments in arrival order; joined with mCurrentRecognizeText they give the full
     * recognized text.
     */
    private final List<String> mRecognizeHistoryList = new ArrayList<>();
    /**
     * Last reported volume; only a change is added to mVolumeList and passed to the listener.
     */
    private int mVolume = 0;
    /**
     * Volumes seen in one recording session, cleared at record start and only logged at record
     * stop.
     */
    private final List<Integer> mVolumeList = new ArrayList<>();
    /**
     * True from the first startSpeak until the synthesis event finds the queue empty, or until
     * stopSpeak.
     */
    private boolean mIsSpeaking = false;
    /**
     * Texts waiting to be spoken after the current one; the synthesis event with arg1 5 polls them
     * one at a time.
     */
    private final Queue<String> mSpeakTextQueue = new LinkedList<>();
    /**
     * Text most recently sent for synthesis. startSpeak searches for it inside a newer full text
     * to find the part not yet spoken.
     */
    private String mCurrentSpeakText;
    /**
     * Callback of the speak request that started playback; it gets success once the queue runs
     * dry, and is then dropped.
     */
    private CallbackContext mCallbackContext;
    /**
     * Whether the current playback came from a streamed request. Two streamed requests in a row
     * queue, and a non-streamed one during streaming replaces the queue with the unspoken rest.
     */
    private boolean mIsStreamLast = false;
    /**
     * Field initializers run before the constructor body, so the value parsed in getAIUIParams is
     * not overwritten by this 0.
     */
    private int mAiuiVer = 0;

    /**
     * The holder class is loaded on first call, so the agent and its config read are created
     * lazily and only once.
     */
    public static AIUIUtil getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Field initializers, including mAIUIListener, run before this body, so the listener passed to
     * createAgent is never null here.
     */
    private AIUIUtil() {
        String deviceId = AppUtil.getUniqueId();
        AIUISetting.setNetLogLevel(AIUISetting.LogLevel.debug);
        HmLogUtil.d(TAG, "AIUIUtil setSystemInfo deviceId", deviceId);
        AIUISetting.setSystemInfo("sn", deviceId);
        // Also sets mAiuiVer as a side effect, so this call must come before anything reads that
        // version.
        String params = getAIUIParams();

        mAIUIAgent = AIUIAgent.createAgent(SuperApplictacion.get(), params, mAIUIListener);
    }

    /**
     * Loads the asset config as UTF-8, pulls global.aiui_ver into mAiuiVer and returns the whole
     * config as the agent's parameter string. A missing or non-numeric aiui_ver makes parseInt
     * throw, which would fail construction of the singleton.
     */
    private String getAIUIParams() {
        String config = FucUtil
                .readAssetFile(SuperApplictacion.get(), "aiui/aiui_phone.cfg", "utf-8");
        JSONObject jsonObject = JsonUtil.getJsonObject(config);
        JSONObject globalParams = JsonUtil.getJsonObjFromJsonObj(jsonObject, "global");
        String ival = JsonUtil.getString(globalParams, "aiui_ver");
        mAiuiVer = Integer.parseInt(ival);
        HmLogUtil.d(TAG, "mAiuiVer = " + mAiuiVer);
        return jsonObject.toString();
    }

    /**
     * AIUI事件监听器
     */
    private final AIUIListener mAIUIListener = new AIUIListener() {

        // Events are told apart by numeric type only; each case updates the shared fields that
        // startRecord, startSpeak and processVoiceToText depend on.
        @Override
        public void onEvent(AIUIEvent event) {
            switch (event.eventType) {
                case 1: // 结果事件
                    // Null means the result was neither iat nor nlp and is ignored; any other
                    // result is forwarded.
                    Result result = processVoiceToText(event);
                    if (result != null) {
                        if (mOnVoiceRecognizeListener != null) {
                            mOnVoiceRecognizeListener.onResult(result.isEnd, result.text, result.semantic, result.isReplace);
                        }
                        // After a final result the listener is dropped, so later events of the
                        // same session reach no caller.
                        if (result.isEnd) {
                            mOnVoiceRecognizeListener = null;
                        }
                    }
                    break;

                case 2: // 出错事件
                    HmLogUtil.e(TAG, "onEvent EVENT_ERROR: code=" + event.arg1, "info=" + event.info);
                    // Reports a final, replacing result built from the history plus the current
                    // segment. For example, history ["ab"] and current "cd" give "abcd".
                    if (mOnVoiceRecognizeListener != null) {
                        // 出错时返回此前已识别的结果
                        mOnVoiceRecognizeListener.onResult(true, String.join("", mRecognizeHistoryList) + (!TextUtils.isEmpty(mCurrentRecognizeText) ? mCurrentRecognizeText : ""), null, true);
                    }
                    break;

                case 11: // 开始录音
                    // Resets the text buffers so a new session does not carry over text from the
                    // previous one.
                    mCurrentRecognizeText = null;
                    mRecognizeHistoryList.clear();
                    mVolumeList.clear();
                    HmLogUtil.d(TAG, "onEvent EVENT_START_RECORD");
                    vibrate();
                    break;

                case 12: // 停止录音
                    // Clearing the flag here as well lets a new startRecord go ahead even if
                    // stopRecord was never called.
                    mIsRecording = false;
                    HmLogUtil.d(TAG, "onEvent EVENT_STOP_RECORD", "mVolumeList:" + mVolumeList);
                    break;

                case 13: // 已连接服务器
                    HmLogUtil.d(TAG, "已连接服务器 " + event.data.getString("uid"));
                    break;

                case 6: // 音量
                    // Only arg1 1 is treated as a volume reading, and repeated values are skipped.
                    // With readings 3, 3, 5 the listener gets 3 and then 5, since mVolume was
                    // reset to 0 at start.
                    if (event.arg1 == 1 && event.arg2 != mVolume) {
                        mVolume = event.arg2;
                        mVolumeList.add(mVolume);
                        if (mOnVoiceRecognizeListener != null) {
                            mOnVoiceRecognizeListener.onVolume(mVolume);
                        }
                    }
                    break;

                case 5: // 休眠事件
                    // Only while recording is the event answered, with a type 7 message that
                    // carries the event's own arg1 back.
                    if (mIsRecording) {
                        HmLogUtil.d(TAG, "onEvent EVENT_SLEEP", event.arg1 + "");
                        AIUIMessage wakeUpMsg = new AIUIMessage(7, event.arg1, 0, "", null);
                        mAIUIAgent.sendMessage(wakeUpMsg);
                    }
                    break;

                case 8: // 命令返回事件
                    processCmdReturnEvent(event);
                    break;

                case 15: // 合成事件
                    // Only arg1 5 drives the queue; any other synthesis event is ignored here.
                    if (event.arg1 == 5) {
                        // Queued texts are sent one per event with the same voice parameters as
                        // startSpeak, so a streamed reply is spoken in order.
                        if (!mSpeakTextQueue.isEmpty()) {
                            String text = mSpeakTextQueue.poll();
                            HmLogUtil.d(TAG, "startSpeak 继续播报列表中的：", text);
                            mCurrentSpeakText = text;
                            byte[] data = text.getBytes();
                            AIUIMessage speakMsg = new AIUIMessage(27, 1, 0, "vcn=x4_lingyuyan_oral,speed=70,volume=100,tag=tts-tag", data);
                            mAIUIAgent.sendMessage(speakMsg);
                        } else {
                            mIsSpeaking = false;
                            HmLogUtil.d(TAG, "EVENT_TTS 播报完成");
                            if (mCallbackContext != null) {
                                mCallbackContext.success();
                                mCallbackContext = null;
                            }
                        }
                    }
                    break;

                default:
                    HmLogUtil.d(TAG, "onEvent default", event.eventType + "", event.arg1 + "", event.arg2 + "", event.info);
                    break;
            }
        }
    };

    /**
     * Reads event.info as JSON, takes data[0].params.sub, and keeps only "iat" (speech to text) or
     * "nlp" results. The payload bytes are looked up in event.data under content[0].cnt_id and
     * parsed as JSON. iat payloads give a non-final partial result; an intent payload gives the
     * final one.
     */
    private Result processVoiceToText(AIUIEvent event) {
        JSONObject bizParamJson = JsonUtil.getJsonObject(event.info);
        JSONArray dataArray = JsonUtil.getJsonArrayFromJsonObject(bizParamJson, "data");
        JSONObject data = JsonUtil.getJsonObjectFromJsonArray(dataArray, 0);
        JSONObject params = JsonUtil.getJsonObjFromJsonObj(data, "params");
        String sub = JsonUtil.getString(params, "sub");
        if (!TextUtils.equals(sub, "nlp") && !TextUtils.equals(sub, "iat")) {
            return null;
        }
        // 解析结果在data数组里，取第一项
        JSONObject content = JsonUtil.getJsonObjectFromJsonArray(JsonUtil.getJsonArrayFromJsonObject(data, "content"), 0);
        String cnt_id = JsonUtil.getString(content, "cnt_id");
        // Without cnt_id there is no payload, and the method falls to the final result with null
        // text.
        if (cnt_id != null) {

            // Decoded with the platform default charset.
            String resultStr = new String(event.data.getByteArray(cnt_id));
            JSONObject cntJson = JsonUtil.getJsonObject(resultStr);

            if (Objects.equals(sub, "iat")) {
                // 语音转文本
                JSONObject textObj = JsonUtil.getJsonObjFromJsonObj(cntJson, "text");
                if (textObj != null) {
                    // "rpl" marks a segment that replaces the current one instead of following it.
                    boolean isRpl = Objects.equals(JsonUtil.getString(textObj, "pgs"), "rpl");
                    JSONArray wsArray = JsonUtil.getJsonArrayFromJsonObject(textObj, "ws");
                    StringBuilder recognizeText = new StringBuilder();
                    // Each word entry contributes only its first candidate, cw[0].w, so
                    // alternatives are dropped.
                    for (int i = 0; i < wsArray.length(); i++) {
                        JSONObject ws = JsonUtil.getJsonObjectFromJsonArray(wsArray, i);
                        JSONObject cw = JsonUtil.getJsonObjectFromJsonArray(JsonUtil.getJsonArrayFromJsonObject(ws, "cw"), 0);
                        String w = JsonUtil.getString(cw, "w");
                        recognizeText.append(w);
                    }
                    // Example: history [], current "ab", next non-replacing segment "cd" gives
                    // history ["ab"], current "cd", text "abcd". A following "rpl" segment "cde"
                    // leaves the history alone and gives "abcde".
                    if (!isRpl && !TextUtils.isEmpty(mCurrentRecognizeText)) {
                        mRecognizeHistoryList.add(mCurrentRecognizeText);
                    }
                    mCurrentRecognizeText = recognizeText.toString();
                    HmLogUtil.d(TAG, "识别中", "mRecognizeHistoryList=" + mRecognizeHistoryList, mCurrentRecognizeText);
                    // isReplace tells the caller whether this text supersedes the previous partial
                    // result.
                    return new Result(false, String.join("", mRecognizeHistoryList) + recognizeText,
                            null, isRpl);
                }
            }
            // Reached for nlp payloads and for iat payloads with no text object.
            JSONObject intent = JsonUtil.getJsonObjFromJsonObj(cntJson, "intent");
            if (intent != null) {
                // 语义理解
                JSONArray semantic = JsonUtil.getJsonArrayFromJsonObject(intent, "semantic");
                // The final text is rebuilt from stored segments, not from the intent payload.
                String text = String.join("", mRecognizeHistoryList) + (!TextUtils.isEmpty(mCurrentRecognizeText) ? mCurrentRecognizeText : "");
                HmLogUtil.d(TAG, "识别结束", text, cntJson.toString());
                // The intent object is passed on only when it holds a semantic array; otherwise
                // semantic is null.
                return new Result(true, text, semantic != null ? intent : null, true);
            }
        }
        // Final result with null text: the session ends without any recognized text from this
        // event.
        return new Result(true, null, null, true);
    }

    /**
     * Registers the listener and sends two messages, type 7 and then type 22 with 16 kHz audio
     * parameters. Recognition results come back through the listener.
     */
    public void startRecord(String recognizeId, OnVoiceRecognizeListener listener) {
        // A start whose id already got a stop is skipped. Because Objects.equals(null, null) is
        // true, a null id is also skipped until a stop with a non-null id has been seen.
        if (Objects.equals(recognizeId, mStopRecognizeId)) {
            HmLogUtil.d(TAG, "本次识别先调用stop，start就不开始了");
            return;
        }
        if (mIsRecording) {
            HmLogUtil.d(TAG, "startRecord 正在录音中");
            return;
        }
        // Reset so the first volume reading of the session always differs and is reported.
        mVolume = 0;
        mOnVoiceRecognizeListener = listener;
        mIsRecording = true;

        HmLogUtil.d(TAG, "startRecord 开始录音");
        AIUIMessage wakeUpMessage = new AIUIMessage(7, 0, 0, "", null);
        mAIUIAgent.sendMessage(wakeUpMessage);

        String params = "sample_rate=16000,data_type=audio,pers_param={\"uid\":\"\"},tag=audio-tag";
        AIUIMessage startMessage = new AIUIMessage(22, 0, 0, params, null);
        mAIUIAgent.sendMessage(startMessage);
    }

    /**
     * Record the id first so that a startRecord for the same id arriving later is refused.
     */
    public void stopRecord(String recognizeId) {
        mStopRecognizeId = recognizeId;
        mIsRecording = false;
        File indexFile = new File(SuperApplictacion.get().getFilesDir(), "AIUI/index.txt");
        // The index file is only logged; the SDK writes it only with its data log on (save_datalog),
        // so it may be missing.
        try {
            BufferedReader reader = new BufferedReader(new FileReader(indexFile));
            String line = reader.readLine();
            HmLogUtil.d(TAG, "上一次的文件数量 " + line);
        } catch (IOException e) {
            HmLogUtil.d(TAG, "没有上一次的文件数量 " + e.getMessage());
        }
        HmLogUtil.d(TAG, "stopRecord 停止录音");
        // The stop message repeats the sample rate and data type used in startRecord.
        AIUIMessage stopMessage = new AIUIMessage(23, 0, 0, "sample_rate=16000,data_type=audio", null);
        mAIUIAgent.sendMessage(stopMessage);
    }

    /**
     * Fetches the vibrator service once and reuses it, and buzzes for 100 ms only on devices that
     * have one.
     */
    private void vibrate() {
        if (mVibrator == null) {
            mVibrator = (Vibrator) SuperApplictacion.get().getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (mVibrator.hasVibrator()) {
            mVibrator.vibrate(100);
        }
    }

    /**
     * Spreads each hotline of the form dddd-ddd-ddd into single digits separated by spaces,
     * dropping the hyphens. For example, "1234-567-890" becomes "1 2 3 4 5 6 7 8 9 0".
     */
    public String getHotlineText(String text) {
        Pattern hotlineReg = Pattern.compile("\\d{4}-\\d{3}-\\d{3}");
        Matcher hotlineMatcher = hotlineReg.matcher(text);
        // After each replacement the matcher is rebuilt on the changed text. The rewritten form
        // has no hyphens, so it cannot match again and the loop ends.
        while (hotlineMatcher.find()) {
            String hotline = hotlineMatcher.group();
            // Indices 4 and 8 are the hyphens, so they are the only positions left out.
            String newHotline = hotline.substring(0, 1) + " "
                    + hotline.substring(1, 2) + " "
                    + hotline.substring(2, 3) + " "
                    + hotline.substring(3, 4) + " "
                    + hotline.substring(5, 6) + " "
                    + hotline.substring(6, 7) + " "
                    + hotline.substring(7, 8) + " "
                    + hotline.substring(9, 10) + " "
                    + hotline.substring(10, 11) + " "
                    + hotline.substring(11, 12);
            // replace changes every copy of the same hotline at once.
            text = text.replace(hotline, newHotline);
            hotlineMatcher = hotlineReg.matcher(text);
        }
        return text;
    }

    /**
     * Applies two regex replacements (the second case-insensitive), then the hotline rewrite,
     * before the text goes to speech.
     */
    public String getNewText(String text) {
        text = text.replaceAll(".syvovio.", "点长虹点");
        text = text.replaceAll("(?i)chiq", "启客");
        text = getHotlineText(text);

        return text;
    }

    /**
     * Rewrites the text, then either starts playback or fits it into current playback, depending
     * on mIsSpeaking and the streamed flags. When nothing is playing, the text is sent at once and
     * the callback is kept until the queue drains.
     */
    public void startSpeak(String text, CallbackContext callbackContext, boolean isStreamLast) {
        text = getNewText(text);
        if (mIsSpeaking) {
            // Streamed chunk during streamed playback: queue it; the synthesis event sends it when
            // the current text finishes.
            if (mIsStreamLast && isStreamLast) {
                HmLogUtil.d(TAG, "startSpeak 正在流式播报中 插入播报列表:" + text);
                mSpeakTextQueue.add(text);
                mIsStreamLast = true;
                return;
            }
            // Non-streamed full text during streamed playback: drop queued chunks and queue only
            // the part after the text now playing. With "Hello" playing and new text "Hello
            // world", " world" is queued.
            if (mIsStreamLast) {
                if (!mSpeakTextQueue.isEmpty()) {
                    mSpeakTextQueue.clear();
                }

                // If the playing text is not found in the new text, nothing is queued and the flag
                // stays set.
                int currentIndex = text.indexOf(mCurrentSpeakText);
                String lastText = currentIndex >= 0 ? text.substring(currentIndex + mCurrentSpeakText.length()) : "";
                if (!TextUtils.isEmpty(lastText)) {
                    HmLogUtil.d(TAG, "startSpeak 正在流式播报中 清空播报列表 把剩下的放入列表：" + lastText);
                    mSpeakTextQueue.add(lastText);
                    mIsStreamLast = false;
                }
                // In this branch the new callback is not stored, so the callback from the first
                // request is the one answered.
                return;
            }
        }
        // Also reached while speaking non-streamed text; the new text is then sent directly and
        // its callback replaces the stored one.
        mIsSpeaking = true;
        mIsStreamLast = isStreamLast;
        mCallbackContext = callbackContext;

        HmLogUtil.d(TAG, "startSpeak 开始播报", text);
        mCurrentSpeakText = text;
        byte[] data = text.getBytes();
        AIUIMessage speakMsg = new AIUIMessage(27, 1, 0, "vcn=x4_lingyuyan_oral,speed=70,volume=100,tag=tts-tag", data);
        mAIUIAgent.sendMessage(speakMsg);
    }

    /**
     * Clears the queue before the stop message so the synthesis event cannot send a queued text
     * afterward. The stored callback is left as it is.
     */
    public void stopSpeak() {
        HmLogUtil.d(TAG, "stopSpeak 停止播报");
        if (!mSpeakTextQueue.isEmpty()) {
            mSpeakTextQueue.clear();
        }
        mIsSpeaking = false;
        AIUIMessage speakMsg = new AIUIMessage(27, 4, 0, "", null);
        mAIUIAgent.sendMessage(speakMsg);
    }

    /**
     * Sends the JSON as UTF-8 with a sync tag and arg1 3. The sync_dtype 3 branch of
     * processCmdReturnEvent then schedules a status query, and putPersParam resets the uid
     * parameter to empty.
     */
    public void uploadEntityResource(JSONObject jsonObject) {
        try {
            byte[] data = jsonObject.toString().getBytes("utf-8");
            JSONObject params1 = new JSONObject();
            params1.put("tag", "sync-tag");
            AIUIMessage syncAthenaMessage = new AIUIMessage(13,
                    3, 0, params1.toString(), data);
            mAIUIAgent.sendMessage(syncAthenaMessage);
            putPersParam("uid", "");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    // 查询同步结果
    public void querySyncStatus(String mSyncSid) {
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("sid", mSyncSid);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        AIUIMessage queryMsg = new AIUIMessage(24, 3, 0, paramsJson.toString(), null);
        mAIUIAgent.sendMessage(queryMsg);
    }

    /**
     * Reports the version parsed from the asset config at construction as {"aiui_ver": n}.
     */
    public void getAIUIVer(CallbackContext callbackContext) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("aiui_ver", mAiuiVer);
            callbackContext.success(jsonObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Requests a resource named by res_name for an empty uid, using arg1 7. The sync_dtype 7
     * branch of processCmdReturnEvent decodes and logs what comes back.
     */
    public void syncDownload() {
        JSONObject paramObj = new JSONObject();
        try {
            JSONObject root = new JSONObject();
            JSONObject param = new JSONObject();
            param.put("id_name", "uid");
            param.put("id_value", "");

            String res_name = "OSYOUR_ACCOUNT_ID.ac_nn";
            param.put("res_name", res_name);
            root.put("param", param);

            paramObj.put("tag", "sync-tag");
            byte[] data = root.toString().getBytes("utf-8");
            HmLogUtil.d(TAG, "syncDownloadJson:" + root);
            AIUIMessage instanceMsg = new AIUIMessage(13, 7, 0, paramObj.toString(), data);
            mAIUIAgent.sendMessage(instanceMsg);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends one key-value pair as pers_param inside audioparams.
     */
    public void putPersParam(String key, String value) {
        try {
            JSONObject persParam = new JSONObject();
            persParam.put(key, value);


            JSONObject audioParams = new JSONObject();
            // pers_param is stored as a JSON string, not as a nested object, so the result looks
            // like {"audioparams":{"pers_param":"{\"uid\":\"\"}"}}.
            audioParams.put("pers_param", persParam.toString());

            JSONObject audioParamJson = new JSONObject();
            audioParamJson.put("audioparams", audioParams);

            AIUIMessage syncUid = new AIUIMessage(10, 0, 0, audioParamJson.toString(), null);
            mAIUIAgent.sendMessage(syncUid);
        } catch (JSONException e) {
            // JSON errors are only printed, and nothing is sent in that case.
            e.printStackTrace();
        }
    }

    /**
     * Sends a type 7 message first, then the text as UTF-8 with text-type parameters; the reply
     * arrives as a result event like recognized speech.
     */
    public void setTextParams(String text) {
        HmLogUtil.d(TAG, "setTextParams:" + text);


        AIUIMessage startVoice = new AIUIMessage(7, 0, 0, "", null);
        mAIUIAgent.sendMessage(startVoice);

        // The constructor arguments are placeholders; every field is set below, so msgType 2 and
        // these params are what is sent.
        AIUIMessage textMsg = new AIUIMessage(0, 0, 0, "", null);
        textMsg.msgType = 2;
        textMsg.arg1 = 0;
        textMsg.arg2 = 0;
        textMsg.params = "data_type=text,tag=text-tag,pers_param={\"uid\":\"\"}";
        try {
            textMsg.data = text.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        mAIUIAgent.sendMessage(textMsg);
    }

    /**
     * 处理命令返回事件
     */
    private void processCmdReturnEvent(AIUIEvent event) {
        int cmd = event.arg1;
        switch (cmd) {
            case 13: {
                // 数据同步消息事件
                int syncDtype = event.data.getInt("sync_dtype");
                // Success paths: an upload sid triggers the delayed query, and a download has its
                // Base64 text decoded.
                if (event.arg2 == 0) {
                    if (3 == syncDtype) {
                        String sid = event.data.getString("sid");
                        // 延时查询同步状态
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                querySyncStatus(sid);
                            }
                        }, 5000);
                    } else if (7 == syncDtype) {
                        String text = event.data.getString("text", "");
                        // Decoded with Base64.DEFAULT and turned into a string with the default
                        // charset, and only logged.
                        String new_text = new String(Base64.decode(text, Base64.DEFAULT));
                        HmLogUtil.d(TAG, "下载到的实体内容：" + new_text);
                    }
                } else if (3 == syncDtype) {
                    String sid = event.data.getString("sid");
                    String errMsg = event.data.getString("result");
                    HmLogUtil.d(TAG, "数据上传服务端出错：" + event.arg2 + "，sid=" + sid + ", result:" + errMsg);
                } else if (7 == syncDtype) {
                    HmLogUtil.d(TAG, "下载实体失败：" + event.arg2);
                }
            }
            break;

            case 24: {
                // 查询数据同步状态事件
                if (4 == event.data.getInt("sync_dtype")) {
                    String result = event.data.getString("result");
                    if (event.arg2 != 0) {
                        HmLogUtil.d(TAG, "服务端数据处理出错：" + event.arg2 + ", result:" + result);
                    }
                }
            }
            break;

            default: {
                HmLogUtil.d(TAG, "processCmdReturnEvent event.arg1)" + event.arg1);
            }
        }
    }

    /**
     * onResult may be called many times per session: isEnd false for partial text, true once at
     * the end or on error. isReplace tells whether the text supersedes the last partial.
     */
    public interface OnVoiceRecognizeListener {
        void onResult(boolean isEnd, String text, JSONObject semantic, boolean isReplace);

        void onVolume(int volume);
    }

    /**
     * Carries one parsed recognition outcome from processVoiceToText to the listener dispatch in
     * onEvent.
     */
    static class Result {
        public boolean isEnd;
        public String text;
        public JSONObject semantic;
        public boolean isReplace;


        public Result(boolean isEnd, String text, JSONObject semantic, boolean isReplace) {
            this.isEnd = isEnd;
            this.text = text;
            this.semantic = semantic;
            this.isReplace = isReplace;
        }
    }

    /**
     * Class loading makes instance creation lazy and happen once, with no explicit locking.
     */
    private static final class InstanceHolder {
        final static AIUIUtil instance = new AIUIUtil();
    }
}
