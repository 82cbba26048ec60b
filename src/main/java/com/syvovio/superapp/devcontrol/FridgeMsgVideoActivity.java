/*
 * Plays one video full screen from the path passed in the ExtraBigVideo intent extra, with a
 * play/pause button, a seek bar and elapsed and total time labels. Once the VideoView is prepared,
 * its duration in milliseconds sets the total label and the seek bar maximum, and playback starts
 * looping. A Handler runnable polls the current position every second to move the seek bar and the
 * elapsed label. It leaves the bar alone while the user drags it. onStart restarts this loop and
 * onStop removes it. Tapping close or reaching completion stops the VideoView and finishes the
 * activity.
 */
package com.syvovio.superapp.devcontrol;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.BaseActivity;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class FridgeMsgVideoActivity extends BaseActivity {
    /**
     * Intent extra key for the video path; onCreate reads it for setVideoPath and for the log
     * line.
     */
    public static final String ExtraBigVideo = "extra_big_video";
    private static final String MINITE_FORMAT = "%02d:%02d";

    private ImageView mClose;
    private ImageView mPlay;
    private VideoView mVideoView;
    private SeekBar mSeekBar;
    private TextView mCurTimeTextView;
    private TextView mTotalTimeTextView;
    /**
     * Duration in milliseconds, used as the seek bar maximum so that progress values are playback
     * positions in milliseconds.
     */
    private int mTotalTime;

    /**
     * Error counter starting at 1, compared in onError to decide whether an error is handled.
     */
    int errorTime = 1;

    private final Handler mHandler = new Handler();
    /**
     * True while the user drags the seek bar, so the polling loop does not move the thumb under
     * the finger.
     */
    private boolean mIsSeekBarPress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fridge_msg_video_p);

        mClose = findViewById(R.id.close);
        mPlay = findViewById(R.id.playBtn);
        mCurTimeTextView = findViewById(R.id.curTime);
        mTotalTimeTextView = findViewById(R.id.totalTime);
        mSeekBar = findViewById(R.id.seekBar);

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVideoView.stopPlayback();
                finish();
            }
        });
        mVideoView = findViewById(R.id.videoView);

        mVideoView.setMediaController(null);
        mVideoView.setVideoPath(getIntent().getStringExtra(ExtraBigVideo));
        Log.d("H5视频播放地址", getIntent().getStringExtra(ExtraBigVideo));

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                mPlay.setImageResource(R.drawable.ic_msg_video_pause);
                // getDuration only gives a real value once the player is prepared, which is why
                // the total time and seek range are set here.
                mTotalTime = mVideoView.getDuration();
                mTotalTimeTextView.setText(getTimeString(mTotalTime));
                mSeekBar.setMax(mTotalTime);
                mediaPlayer.start(); // 开始播放视频
                mediaPlayer.setLooping(true); // 设置循环播放，即一直播放
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                Toast.makeText(FridgeMsgVideoActivity.this, "what:" + i + ";extra:" + i1, Toast.LENGTH_LONG).show();
                // errorTime starts at 1 and grows after each handled error, so the first five
                // errors return true and VideoView skips its own error handling; from the sixth on
                // false is returned.
                if (errorTime < 6) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startTest();
                        }
                    }, 2000);
                    errorTime++;
                    return true;
                }
                return false;
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mVideoView.stopPlayback();
                finish();
            }
        });

        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVideoView.isPlaying()) {
                    mPlay.setImageResource(R.drawable.ic_msg_video_play);
                    mVideoView.pause();
                } else {
                    mPlay.setImageResource(R.drawable.ic_msg_video_pause);
                    mVideoView.start();
                }
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mIsSeekBarPress = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is already in milliseconds because the bar's max is the duration, so it
                // passes straight to seekTo.
                mVideoView.seekTo(seekBar.getProgress());
                mIsSeekBarPress = false;
            }
        });
        // First start of the polling loop; onStart removes and reposts it, so only one copy stays
        // queued.
        mHandler.post(mUpdateTimeRunnable);
    }

    private void startTest() {

    }

    /**
     * Uses a GMT calendar so the local zone offset does not shift the minutes. For example, 125000
     * ms gives "02:05". Hours are not shown, so 3725000 ms also gives "02:05".
     */
    private String getTimeString(int time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(time);
        return String.format(Locale.getDefault(), MINITE_FORMAT,
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }

    private final Runnable mUpdateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Polls the position once per second; the label and bar show a value up to a
                // second old.
                int currTime = mVideoView.getCurrentPosition();
                mCurTimeTextView.setText(getTimeString(currTime));

                if (!mIsSeekBarPress) {
                    mSeekBar.setProgress(currTime);
                }

                mHandler.postDelayed(mUpdateTimeRunnable, 1000);
            } catch (Exception e) {
                mHandler.postDelayed(mUpdateTimeRunnable, 1000);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Removing before posting avoids two loops running at once, since onCreate has already
        // posted one.
        mHandler.removeCallbacks(mUpdateTimeRunnable);
        mHandler.post(mUpdateTimeRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops polling while the activity is not visible; onStart resumes it.
        mHandler.removeCallbacks(mUpdateTimeRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
