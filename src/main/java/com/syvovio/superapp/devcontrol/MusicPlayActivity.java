/*
 * Music player screen that starts and binds MusicService, fetches the track list from the server,
 * and shows each track as a row with a name, a status label and a checkbox. Playback runs in the
 * service. The service reports each track start through a listener that highlights the row and
 * starts a sleep countdown, and when the countdown ends it pauses the music. The list is fetched
 * only after the service connects, because the response is handed to the service. Rows are added
 * in list order, so row index, MusicInfo index and the service's play index all refer to the same
 * track. Back moves the task to the background instead of finishing, so playback continues.
 */
package com.syvovio.superapp.devcontrol;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.devcontrol.bean.MusicInfo;
import com.syvovio.superapp.devcontrol.service.MusicService;
import com.hm.logutil.HmLogUtil;
import com.elvalio.net.HttpNetWork;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;

public class MusicPlayActivity extends BaseActivity {
    @BindView(R.id.iv_play)
    ImageView mIvPlay;
    @BindView(R.id.ll_info)
    LinearLayout mLlInfo;
    @BindView(R.id.iv_pre)
    ImageView mIvPre;
    @BindView(R.id.iv_next)
    ImageView mIvNext;
    @BindView(R.id.ll_music_list)
    LinearLayout mMusicShowList;
    @BindView(R.id.ll_time)
    LinearLayout mTimeSetting;
    @BindView(R.id.tv_play_time)
    TextView mTvPlayTime;
    @BindView(R.id.cl_play)
    ConstraintLayout mClPlay;
    @BindView(R.id.ll_random)
    LinearLayout mLlRandom;
    @BindView(R.id.tv_playmode)
    TextView mTvPlaymode;
    @BindView(R.id.iv_playmode)
    ImageView mIvPlaymode;

    private List<MusicInfo> mMusicList;   //音乐列表
    private MusicService mMusicService;
    private ServiceConnection mConnection;
    /**
     * Running sleep countdown subscription; null or disposed when no timer is active.
     */
    private Disposable mCountDownSecond;
    private int mPlayMode = 1;  //1 列表循环播放  2 单曲播放   3 随机播放
    private Dialog mTimeSettingDialog;
    /**
     * Sleep timer length in minutes; set from the dialog and used each time a countdown starts.
     */
    private int mSettingCountDownTime = 30;
    /**
     * True while a countdown runs; it stops the service's track-start callback from restarting the
     * timer on every track change.
     */
    private boolean timerState;
    /**
     * Lets the first tap on the row the service already reports as current go through; later taps
     * on the current row are ignored.
     */
    private boolean mIsFirstStart = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_music_play;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void bindEvent() {
        //开启音乐服务
        Intent intent = new Intent(this, MusicService.class);
        startService(intent);
        // The connection is kept in a field so onDestroy can unbind the same instance.
        bindService(intent, mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mMusicService = ((MusicService.MyBinder) service).getService();
                // Called by the service with the index of the track that started. It highlights
                // that row and shows the pause icon. It starts a countdown only when none is
                // running, so moving to the next track does not reset it.
                mMusicService.setOnMusicPlayLisenter(index -> {
                    setPlaying(index);
                    mIvPlay.setImageResource(R.drawable.pause);
                    if (!timerState){
                        startTimer(mSettingCountDownTime);
                    }
                });
                // Fetched here rather than in initData because the response handler calls
                // mMusicService, which is only set at this point.
                getMusicList();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mMusicService = null;
            }
        }, BIND_AUTO_CREATE);
        // The title bar back action matches onKeyDown: the task goes to the background and the
        // service keeps playing.
        setBackCallBack(v -> this.moveTaskToBack(false));
    }

    /**
     * The service plays on after the page is gone, so it must let go of this page. A running
     * countdown is kept: it still pauses the music when it ends.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMusicService != null) {
            mMusicService.setOnMusicPlayLisenter(null);
        }
        unbindService(mConnection);
    }

    private void getMusicList() {
        HttpNetWork.getInstance().post("https://music.example/security/saserver/sleepac/getMusicList", null, (bean, object) -> {
            mMusicList = JSON.parseArray(JsonUtil.getJsonArrayFromJsonObject(object, "dataList").toString(), MusicInfo.class);
            // Each item gets its list position, the same index its row will have in
            // mMusicShowList.
            for (int i = 0; i < mMusicList.size(); i++) {
                mMusicList.get(i).setIndex(i);
            }
            setMusicList(mMusicList);
            // The service receives the same list objects, so checked flags changed here are the
            // ones it sees.
            mMusicService.setMusicList(mMusicList);
        }, new HttpNetWork.ErrorLisenter() {
            @Override
            public void error(int code, String msg) {
                showError(msg);
            }
        });
    }

    /**
     * Disposes any running countdown before starting a new one, so only one timer runs. The time
     * is given in minutes and counted in seconds: 30 becomes 1800 ticks shown by
     * showCountDownTime. On completion it pauses only if the service is still playing, then marks
     * that row as paused and resets the display.
     */
    private void startTimer(int time) {
        //播放一首歌默认30分钟
        if (null != mCountDownSecond && !mCountDownSecond.isDisposed()) {
            mCountDownSecond.dispose();
            mCountDownSecond = null;
            timerState = false;
        }
        timerState = true;
        //倒计时结束,暂停歌曲
        mCountDownSecond = Kits.Date.countDownSecond(time * 60).subscribe(this::showCountDownTime, throwable -> {
        }, () -> {
            if (mMusicService.isPlayState()) {
                mMusicService.playOrPause();
                timerState = false;
                setPause(mMusicService.getPlayIndex());
                reSetState();
            }
        });
    }

    /**
     * Shows the play icon, clears the status label and greys the name of the current row, and
     * shows the full timer setting again, e.g. "30:00".
     */
    private void reSetState() {
        mIvPlay.setImageResource(R.drawable.play);
        ((TextView) ((ViewGroup) mMusicShowList.getChildAt(mMusicService.getPlayIndex())).getChildAt(1)).setText("");
        ((TextView) ((ViewGroup) mMusicShowList.getChildAt(mMusicService.getPlayIndex())).getChildAt(0)).setTextColor(ContextCompat.getColor(this, R.color.c_666666));
        mTvPlayTime.setText(String.format("%s:%s", mSettingCountDownTime, "00"));
    }

    private void stopTimer() {
        if (null != mCountDownSecond && !mCountDownSecond.isDisposed()) {
            mCountDownSecond.dispose();
            mCountDownSecond = null;
            timerState = false;
        }
    }

    private void showCountDownTime(Integer t) {
        // Seconds are zero-padded but minutes are not: 125 shows "2:05" and 1800 shows "30:0" plus
        // "0", i.e. "30:00".
        String min = String.valueOf(t / 60);
        int se = t % 60;
        String s = se < 10 ? ("0" + se) : String.valueOf(se);
        mTvPlayTime.setText(String.format("%s:%s", min, s));
    }

    /**
     * Rows are appended in list order; the child index is relied on by setPlaying, setPause and
     * reSetState.
     */
    private void setMusicList(List<MusicInfo> mMusicInfos) {
        for (int i = 0; i < mMusicInfos.size(); i++) {
            View v = getView(mMusicInfos.get(i), i);
            mMusicShowList.addView(v);
        }
        loadingComplete();
    }

    private View getView(MusicInfo musicInfo, int index) {
        // Row children are read by position elsewhere: 0 is the name, 1 the status label, 2 the
        // checkbox.
        View v = getLayoutInflater().inflate(R.layout.item_music_list, null);
        TextView musicName = v.findViewById(R.id.tv_music_name);
        TextView musicPlaying = v.findViewById(R.id.tv_playing);
        CheckBox checkbox = v.findViewById(R.id.cb_music);
        musicName.setText(musicInfo.getName());
        v.setTag(index);
        v.setOnClickListener(view -> {
            // For a checked track, a tap on the current track is ignored after the first start.
            // Otherwise the row is highlighted, the service switches to it, and a countdown starts
            // if the service is not reported as playing. For an unchecked track, the tap checks it
            // in the model and switches to it.
            if (mMusicList.get(index).isChecked()) {
                if (index == mMusicService.getPlayIndex() && !mIsFirstStart) return;
                setPlaying(index);
                mMusicService.changeMusic(musicInfo);
                if (!mMusicService.isPlayState()) {
                    startTimer(mSettingCountDownTime);
                }
                mIsFirstStart = false;
            } else {
                mMusicList.get(index).setChecked(true);
                mMusicService.changeMusic(musicInfo);
            }

        });
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The model still holds the old state here, so a count of 1 while unchecking means
            // this is the last checked track; the box is turned back on and the user is told to
            // keep at least one song. With two checked, unchecking one gives a count of 2 and is
            // allowed.
            if (getCheckCount() == 1) {
                if (!isChecked) {
                    buttonView.setChecked(true);
                    ToastUtils.show("至少保留一首歌哦");
                    return;
                }
            }
            // Unchecking the current track cancels it in the service if it is playing, or only
            // resets the row display if it is paused.
            if (!isChecked && mMusicService.getPlayIndex() == (int) v.getTag()) {
                if (mMusicService.isPlayState()) {
                    mMusicService.canclePlaying();
                    HmLogUtil.d(TAG, "取消了正在播放的歌曲,索引:" + mMusicService.getPlayIndex());
                } else {
                    reSetState();
                }
            } else {
                if (isChecked) {
                    mMusicService.changeMusic(mMusicList.get((int) v.getTag()));
                }
            }
            // The model is updated only after the checks above, which depend on the old checked
            // count.
            mMusicList.get((int) v.getTag()).setChecked(isChecked);
            buttonView.setChecked(isChecked);
        });
        return v;
    }

    private int getCheckCount() {
        int count = 0;
        for (int i = 0; i < mMusicList.size(); i++) {
            if (mMusicList.get(i).isChecked()) {
                count++;
            }
        }
        return count;
    }

    private void setPlaying(int index) {
        // Highlights the row at index and ticks its checkbox; every other row hides its status
        // label and turns grey.
        for (int i = 0; i < mMusicShowList.getChildCount(); i++) {
            TextView tv_name = (TextView) ((ViewGroup) mMusicShowList.getChildAt(i)).getChildAt(0);
            TextView tv_play = (TextView) ((ViewGroup) mMusicShowList.getChildAt(i)).getChildAt(1);
            CheckBox cb_check = (CheckBox) ((ViewGroup) mMusicShowList.getChildAt(i)).getChildAt(2);
            if (index == i) {
                tv_play.setVisibility(View.VISIBLE);
                tv_play.setText("播放中...");
                tv_name.setTextColor(ContextCompat.getColor(this, R.color.c_28B9F5));
                cb_check.setChecked(true);
            } else {
                tv_play.setVisibility(View.INVISIBLE);
                tv_name.setTextColor(ContextCompat.getColor(this, R.color.c_666666));
            }
        }
    }

    private void setPause(int index) {
        // Only the status label text changes; highlight and visibility stay as setPlaying left
        // them.
        TextView tv_play = (TextView) ((ViewGroup) mMusicShowList.getChildAt(index)).getChildAt(1);
        tv_play.setText("暂停");
    }

    @Override
    public void reTry() {
        getMusicList();
    }

    /**
     * Builds the dialog once and reuses it on later calls. The slider value is in minutes and is
     * shown above the thumb while dragging. Confirming stores it and shows it as "N:00". It
     * restarts the countdown only if music is playing; otherwise the new length applies at the
     * next start.
     */
    private void showSettingDialog() {
        if (mTimeSettingDialog == null) {
            mTimeSettingDialog = new Dialog(this, R.style.music_time_select_dialog_style);
            View view = View.inflate(this, R.layout.dialog_music, null);
            IndicatorSeekBar seek = view.findViewById(R.id.cb_music);
            Button button_next = view.findViewById(R.id.bt_next);
            Button button_cancle = view.findViewById(R.id.bt_cancle);
            TextView progressTextView = new TextView(this);
            progressTextView.setTextSize(12);
            progressTextView.setTextColor(getResources().getColor(R.color.c_333333));
            seek.getIndicator().setTopContentView(progressTextView);
            seek.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {
                    progressTextView.setText(String.format(Locale.SIMPLIFIED_CHINESE, "%d分钟", seekParams.progress));
                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

                }

                @Override
                public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

                }
            });
            button_next.setOnClickListener(view1 -> {
                mTimeSettingDialog.dismiss();
                mSettingCountDownTime = seek.getProgress();
                mTvPlayTime.setText(String.format("%s:%s", seek.getProgress(), "00"));
                if (mMusicService.isPlayState()) {
                    startTimer(mSettingCountDownTime);
                }
            });
            button_cancle.setOnClickListener(view1 -> mTimeSettingDialog.dismiss());
            mTimeSettingDialog.setContentView(view);
            Window mWindow = mTimeSettingDialog.getWindow();
            mWindow.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
            mWindow.setWindowAnimations(R.style.music_time_select_dialog_anim_style);  //添加动画
            mWindow.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams lp = mTimeSettingDialog.getWindow().getAttributes();  //获取Dialog布局参数（即包含x、y、宽、高等等）
            // Width is set to the real screen width and height to 242dp, after setLayout, so these
            // values are the final size.
            lp.width = ScreenUtil.getRealScreenWidth(this);
            lp.height = (int) Kits.Dimens.dpToPx(this, 242);
            mTimeSettingDialog.getWindow().setAttributes(lp);
        }
        mTimeSettingDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.iv_play, R.id.iv_pre, R.id.iv_next, R.id.ll_random, R.id.ll_info})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_play:
                // The timer choice uses the state before playOrPause toggles it: pausing stops the
                // countdown and shows the full setting, while resuming starts a fresh countdown.
                // The icon is then read from the new state.
                if (mMusicService.isPlayState()) {
                    stopTimer();
                    mTvPlayTime.setText(String.format("%s:%s", mSettingCountDownTime, "00"));
                    setPause(mMusicService.getPlayIndex());
                } else {
                    startTimer(mSettingCountDownTime);
                }
                mMusicService.playOrPause();
                mIvPlay.setImageResource(mMusicService.isPlayState() ? R.drawable.pause : R.drawable.play);
                break;
            case R.id.iv_pre:
                mMusicService.pre();
                break;
            case R.id.iv_next:
                mMusicService.next(true);
                break;
            case R.id.ll_random:
                // Cycles through the modes 1, 2, 3 and back to 1.
                mPlayMode++;
                if (mPlayMode == 4) mPlayMode = 1;
                setPlayModeStyle(mPlayMode);
                break;
            case R.id.ll_info:
                showSettingDialog();
                break;
            default:
                break;
        }
    }

    private void setPlayModeStyle(int playMode) {
        switch (playMode) {
            case 1:
                mTvPlaymode.setText("循环播放");
                mIvPlaymode.setImageResource(R.drawable.list_play);
                break;
            case 2:
                mTvPlaymode.setText("单曲循环");
                mIvPlaymode.setImageResource(R.drawable.single_play);
                break;
            case 3:
                mTvPlaymode.setText("随机播放");
                mIvPlaymode.setImageResource(R.drawable.random_play);
                break;
            default:
                break;
        }
        // The service gets the mode after the label and icon are updated.
        mMusicService.setPlayMode(playMode);
    }
}
