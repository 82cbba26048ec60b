/*
 * Periodically checks whether each watched TV can still be discovered, and reports to a listener
 * when its online state first becomes known or changes. start normalises the MACs, resets all
 * state, starts a repeating round timer and runs one round immediately. Each round asks TvCommUtil
 * to search, then judge runs after a fixed delay and compares isFoundThisRound with the last state
 * recorded for each MAC. onBackground cancels only the timers, so onForeground resumes with the
 * same MACs and remembered states.
 */
package com.syvovio.superapp.binddevice.activity.tvbind.utils;

import android.text.TextUtils;

import com.syvovio.superapp.binddevice.utils.TimerUtil;
import com.hm.logutil.HmLogUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/*
 * 本类用于监听所添加的电视是否离线，并发出通知
 */
public class TvPresenceMonitor {
    private static final String TAG = "TvPresenceMonitor";

    // 两轮查找间隔时间
    private static final long ROUND_INTERVAL_MILLIS = 120 * 1000L;
    // 每轮查找完毕之后等待多少秒（发送搜索之后多久进行结果判断）
    private static final long JUDGE_DELAY_SECONDS = 35L;

    /**
     * 监听 TV 状态变化的状态监听器
     */
    public interface OnPresenceListener {
        /**
         * TV状态在线或者离线的回调函数
         *
         * @param tvMac 电视Mac
         * @param online 该电视是否在线
         */
        void onPresenceChanged(String tvMac, boolean online);
    }

    private static TvPresenceMonitor mInstance;

    public static TvPresenceMonitor getInstance() {
        if (mInstance == null) {
            mInstance = new TvPresenceMonitor();
        }
        return mInstance;
    }

    /**
     * Insertion order keeps judge's per-TV callbacks in the order the MACs were given.
     */
    private final LinkedHashSet<String> mTvMacs = new LinkedHashSet<>();
    /**
     * Holds the last reported state per MAC; a missing key means nothing has been reported yet, so
     * the first judge always notifies.
     */
    private final Map<String, Boolean> mTvStateMap = new HashMap<>();
    private TimerUtil mRoundTimer;
    private TimerUtil mJudgeTimer;
    private OnPresenceListener mListener;

    private TvPresenceMonitor() {
    }

    /**
     * 启动远程状态监听
     * @param tvMacs 需要监听的电视Mac Set集合
     * @param listener 监听器，判断是否在线的回调函数
     */
    public void start(Collection<String> tvMacs, OnPresenceListener listener) {
        // Null and empty entries are skipped, whitespace is trimmed and duplicates collapse, e.g.
        // [" A", "A", null] becomes {"A"}.
        LinkedHashSet<String> incoming = new LinkedHashSet<>();
        if (tvMacs != null) {
            for (String mac : tvMacs) {
                if (!TextUtils.isEmpty(mac)) {
                    incoming.add(mac.trim());
                }
            }
        }
        // An empty input acts as stop, so any earlier monitoring ends as well.
        if (incoming.isEmpty()) {
            HmLogUtil.d(TAG, "start: tvMacs为空，忽略");
            stop();
            return;
        }
        // 重新启动监听会重置所有状态字段
        stop();
        mTvMacs.addAll(incoming);
        mListener = listener;
        HmLogUtil.d(TAG, "start: tvMacs=" + mTvMacs);
        startRoundLoop();
        triggerRound();
    }

    /**
     * 启动远程状态监听
     * @param tvMac 需要监听的一台电视的Mac
     * @param listener 监听器，判断是否在线的回调函数
     */
    public void start(String tvMac, OnPresenceListener listener) {
        // A null MAC becomes an empty list, which stops monitoring.
        start(tvMac == null ? Collections.emptyList() : Collections.singletonList(tvMac), listener);
    }

    /**
     * 停止状态监听
     */
    public void stop() {
        cancelTimers();
        mTvMacs.clear();
        mTvStateMap.clear();
        mListener = null;
    }

    /**
     * 进入监听状态
     */
    public void onForeground() {
        // Does nothing unless start has registered at least one MAC.
        if (mTvMacs.isEmpty()) {
            return;
        }
        HmLogUtil.d(TAG, "onForeground");
        startRoundLoop();
        triggerRound();
    }

    /**
     * 退出监听状态
     */
    public void onBackground() {
        if (mTvMacs.isEmpty()) {
            return;
        }
        HmLogUtil.d(TAG, "onBackground");
        // Keeps the MACs and the recorded states, so returning to the foreground does not
        // re-report TVs whose state is unchanged.
        cancelTimers();
    }

    private void startRoundLoop() {
        // Cancels the judge timer as well, so a pending judge from the previous round is dropped.
        cancelTimers();
        mRoundTimer = new TimerUtil();
        mRoundTimer.interval(ROUND_INTERVAL_MILLIS, l -> TvPresenceMonitor.this.triggerRound());
    }

    private void cancelTimers() {
        if (mRoundTimer != null) {
            mRoundTimer.cancel();
            mRoundTimer = null;
        }
        if (mJudgeTimer != null) {
            mJudgeTimer.cancel();
            mJudgeTimer = null;
        }
    }

    private void triggerRound() {
        if (mTvMacs.isEmpty()) {
            return;
        }
        HmLogUtil.d(TAG, "triggerRound");
        TvCommUtil.getInstance().startFind();

        // 延时判断本轮查找结果
        mJudgeTimer = new TimerUtil();
        mJudgeTimer.timerSeconds(JUDGE_DELAY_SECONDS, l -> judge());
    }

    private void judge() {
        if (mTvMacs.isEmpty()) {
            return;
        }
        // Iterates over a copy because the listener may call start or stop, which change mTvMacs
        // during the loop.
        for (String tvMac : new LinkedHashSet<>(mTvMacs)) {
            // A stop or restart from the listener may have removed this Mac from monitoring.
            if (!mTvMacs.contains(tvMac)) {
                continue;
            }
            // 判断电视是否在线依据本轮查找中是否发现该电视
            boolean found = TvCommUtil.getInstance().isFoundThisRound(tvMac);
            Boolean lastState = mTvStateMap.get(tvMac);
            HmLogUtil.d(TAG, "judge: tvMac=" + tvMac, "found=" + found, "lastState=" + lastState);
            // Reports only changes: last true and found true is skipped, while last null (never
            // reported) and found false records false and reports the TV offline.
            if (lastState != null && lastState == found) {
                continue;
            }
            mTvStateMap.put(tvMac, found);
            // Reads the listener into a local variable because an earlier callback in this loop
            // may have cleared it through stop.
            OnPresenceListener listener = mListener;
            if (listener != null) {
                listener.onPresenceChanged(tvMac, found);
            }
        }
    }
}
