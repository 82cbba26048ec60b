/*
 * Runs a press-and-hold voice recording screen that steps through a list of phrases passed as JSON
 * in the launching intent, one take per phrase. Pressing the button starts the shared
 * AudioRecordUtils recorder; a worker thread sends progress ticks and a delayed message caps the
 * take at 5 seconds. Both kinds of message arrive on one Handler, which tells them apart by
 * message code. Releasing the button or hitting the timeout saves the take under the current
 * phrase's name, while a too-short press or a cancel discards it. Side buttons delete, replay, zip
 * and show the upload panel for the current take, or move on to the next phrase.
 */
package com.syvovio.superapp.devcontrol.audio;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioRecordActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_audio_explain, tv_audio_hint, tv_upload_hint;
    private Button btn_record;
    private ProgressBar audio_progress;
    private ImageView img_upload;
    private LinearLayout ll_audio_progress, ll_audio_btns, ll_audio_upload;
    private AudioRecordUtils audioUtils;
    private MediaPlayer mPlayer;
    /**
     * Written on the main thread and read by the progress thread in startProgress; clearing it
     * stops further progress ticks.
     */
    private boolean isRecording;
    private String deviceSN;
    private String audioName, audioExplain;
    private List<AudioEntity> audioList;
    /**
     * Position of the current phrase in audioList; audioName and audioExplain mirror that entry
     * after setAudioName runs.
     */
    private int index;

    private File zipFile;
    /**
     * Press start time, used on release to tell a real take from a tap shorter than 300 ms.
     */
    private long startTime;
    /**
     * Set by createZipFile and read straight afterwards by the upload click to decide whether to
     * show the upload panel.
     */
    private boolean isZipSucceed = false;
    private final static String audioUploadURL = "http://203.0.113.10/chiq3icebox/userDefinedVoice/upload";//文件上传地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_record);
        initView();
        initData();

        // The recorder is a process-wide singleton, so its recorder and temp file are shared with
        // every other user of AudioRecordUtils.
        audioUtils = AudioRecordUtils.getInstance();

        btn_record.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startTime = System.currentTimeMillis();
                    // startRecording returns false when recorder setup throws IOException; the
                    // take then goes through cancelRecord so the button and progress panel return
                    // to idle.
                    if (audioUtils.startRecording()) {
                        Message msg = handler.obtainMessage();
                        // Code 1000 marks the timeout and cannot clash with progress ticks, which
                        // only use the values 0 to 100.
                        msg.what = 1000;
                        handler.sendMessageDelayed(msg, 5000);//录音时间限定为5秒并进入finishRecord()
                        startProgress();
                        btn_record.setText("松开\n保存");
                    } else {
                        showToast("没有录音权限，请设置");
                        cancelRecord();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A 250 ms press is treated as a tap and discarded, while a 301 ms press is
                    // saved. If the 5-second timer already finished the take, finishRecord runs
                    // again but stopRecording finds no active recorder and saves nothing more.
                    if (System.currentTimeMillis() - startTime > 300) {
                        finishRecord();
                    } else {
                        // 录音时间太短
                        cancelRecord();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // 取消录音
                    cancelRecord();
                    // Only the cancel path restores the default hint; cancelRecord itself leaves
                    // the hint text as it was.
                    tv_audio_hint.setText(getResources().getString(R.string.audio_hint));
                    break;
            }
            // Returning true consumes the gesture, so the later ACTION_UP or ACTION_CANCEL of the
            // same press reaches this listener.
            return true;
        });
    }

    private void initView() {
        tv_audio_explain = findViewById(R.id.tv_audio_explain);
        tv_audio_hint = findViewById(R.id.tv_audio_hint);
        btn_record = findViewById(R.id.btn_record);
        findViewById(R.id.img_back).setOnClickListener(this);
        TextView tv_redo = findViewById(R.id.tv_redo);
        TextView tv_play = findViewById(R.id.tv_play);
        TextView tv_upload = findViewById(R.id.tv_upload);
        TextView tv_next = findViewById(R.id.tv_next);
        tv_redo.setOnClickListener(this);
        tv_play.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
        tv_next.setOnClickListener(this);

        ll_audio_progress = findViewById(R.id.ll_audio_progress);
        ll_audio_btns = findViewById(R.id.ll_audio_btns);
        ll_audio_upload = findViewById(R.id.ll_audio_upload);
        img_upload = findViewById(R.id.img_upload);
        tv_upload_hint = findViewById(R.id.tv_upload_hint);
        audio_progress = findViewById(R.id.audio_progress);

        mPlayer = new MediaPlayer();
    }

    private void initData() {
        audioList = new ArrayList<>();
        // The extra must hold index, deviceSN and an audioDetail array of objects with audioName
        // and audioExplain; on a JSONException the list keeps the entries read before the error.
        String jsonStr = getIntent().getStringExtra("jsonStr");
        try {
            JSONObject resultJson = new JSONObject(jsonStr);
            index = resultJson.getInt("index");
            deviceSN = resultJson.getString("deviceSN");
            JSONArray audioDetailArray = resultJson.getJSONArray("audioDetail");
            if (audioDetailArray != null && audioDetailArray.length() > 0) {
                for (int i = 0; i < audioDetailArray.length(); i++) {
                    JSONObject detailObj = audioDetailArray.getJSONObject(i);
                    AudioEntity audio = new AudioEntity();
                    audio.setAudioName(detailObj.getString("audioName"));
                    audio.setAudioExplain(detailObj.getString("audioExplain"));
                    audioList.add(audio);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // setAudioName reads audioList at index, so index must fall within the parsed list.
        setAudioName();
    }

    private void setAudioName() {
        audioName = audioList.get(index).getAudioName();
        audioExplain = audioList.get(index).getAudioExplain();
        tv_audio_explain.setText(audioExplain);
        tv_audio_hint.setText(getResources().getString(R.string.audio_hint));
    }

    /**
     * Posts progress values 0 to 100 from a background thread 40 ms apart, so the bar fills in
     * about 100 × 40 = 4000 ms, shortly before the 5-second timeout fires.
     */
    private void startProgress() {
        ll_audio_progress.setVisibility(View.VISIBLE);
        tv_audio_hint.setVisibility(View.GONE);
        isRecording = true;
        new Thread(() -> {
            for (int i = 0; i <= 100; i++) {
                // Once isRecording turns false the loop keeps counting to 100 without sending or
                // sleeping, so the thread ends almost at once.
                if (isRecording) {
                    Message message = handler.obtainMessage();
                    message.what = i;
                    handler.sendMessage(message);
                    if (i < 100) {
                        try {
                            Thread.sleep(40);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
            }
        }).start();
    }

    //完成录音界面操作
    private void finishRecord() {
        ll_audio_progress.setVisibility(View.GONE);
        tv_audio_hint.setVisibility(View.VISIBLE);
        tv_audio_hint.setText("本词条录制完成");
        // Clearing the flag stops the progress ticks, and removing code 1000 keeps a pending
        // timeout from finishing the take a second time.
        isRecording = false;
        handler.removeMessages(1000);
        // Passing the phrase name makes stopRecording keep the take and store it under that name.
        audioUtils.stopRecording(this, audioName);
        btn_record.setText("按住\n说话");
    }

    //取消录音界面操作
    private void cancelRecord() {
        ll_audio_progress.setVisibility(View.GONE);
        tv_audio_hint.setVisibility(View.VISIBLE);
        isRecording = false;
        handler.removeMessages(1000);
        // An empty name makes stopRecording release the recorder without saving the take.
        audioUtils.stopRecording(this, "");
        btn_record.setText("按住\n说话");
    }

    /**
     * Progress ticks from the worker thread are handled here on the thread that built the
     * activity, where views may be updated; code 1000 ends the take and any other value sets the
     * bar.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                finishRecord();
            } else {
                audio_progress.setProgress(msg.what);
            }
        }
    };

    /**
     * Zips every file in the folder that holds the current phrase's take into AudioRecorder.zip in
     * that same folder, and reports the outcome through isZipSucceed.
     */
    private void createZipFile() {
        //录音文件所在目录下的压缩包：AudioRecorder.zip
        File audioPatchDir = audioUtils.getAudioFile(audioName).getParentFile();
        File zipFile = new File(audioPatchDir,"AudioRecorder.zip");
        if (!zipFile.exists()) {
            zipFile.getParentFile().mkdirs();
        }
        try {
            File[] files = audioPatchDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // Any AudioRecorder.zip left from an earlier upload is deleted before the new
                    // archive is written.
                    if (file.getName().equals("AudioRecorder.zip")) {
                        file.delete();
                    }
                }
                ZipUtils.zipFiles(files, zipFile);
                isZipSucceed = true;
            } else {
                isZipSucceed = false;
                showToast("没有音频文件，请录制！");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the folder's contents are cleared, so every saved take there is lost
            // and must be recorded again.
            deleteAllFiles(audioPatchDir);
            isZipSucceed = false;
            showToast("压缩出错,请重试！");
        }
    }

    //显示上传界面及动画
    private void sendAudioFile() {
        // Swaps the action buttons for the upload panel; the spinner stops after 10 seconds, but
        // the panel stays visible and the buttons stay hidden.
        ll_audio_btns.setVisibility(View.GONE);
        ll_audio_upload.setVisibility(View.VISIBLE);
        startRotate();
        ll_audio_btns.postDelayed(this::stopRotate, 10000);
    }

    //开始旋转
    private void startRotate() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.image_rotate);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        operatingAnim.setInterpolator(linearInterpolator);
        if (operatingAnim != null) {
            img_upload.startAnimation(operatingAnim);
        }
    }

    //停止旋转
    private void stopRotate() {
        img_upload.clearAnimation();
    }

    //删除文件夹中的所有内容
    private void deleteAllFiles(File root) {
        // Recurses into each subfolder before deleting it, because a non-empty folder cannot be
        // deleted; for plain files the recursive call finds nothing to list and returns, and the
        // root folder itself is kept.
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否为文件夹
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (f.exists()) { // 判断是否存在
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                releaseMedia();
                finish();
                break;
            case R.id.tv_redo:
                // deleteFile reports whether the file existed, not whether the deletion succeeded.
                if (audioUtils.deleteFile(audioName)) {
                    showToast("录音文件已删除");
                } else {
                    showToast("录音文件不存在");
                }
                tv_audio_hint.setText(getResources().getString(R.string.audio_hint));
                break;
            case R.id.tv_play:
                try {
                    // reset returns the player to its idle state, which setDataSource requires, so
                    // the same take can be replayed on each tap.
                    mPlayer.reset();// 把各项参数恢复到初始状态
                    mPlayer.setDataSource(audioUtils.getAudioFile(audioName).getAbsolutePath());
                    mPlayer.prepare(); // 进行缓冲
                    mPlayer.start(); // 开始播放
                } catch (IOException e) {
                    showToast("录音文件不存在");
                    e.printStackTrace();
                }
                break;
            case R.id.tv_upload:
                createZipFile();//成功生成时 isZipSucceed 为 true
                if (isZipSucceed) {
                    sendAudioFile();
                }
                break;
            case R.id.tv_next:
                if (audioList == null || audioList.isEmpty()) {
                    return;
                }
                // With three phrases and index 2 the list is finished: the record button is hidden
                // and index stays at 2.
                if (index < audioList.size() - 1) {
                    index = index + 1;
                    setAudioName();
                } else {
                    // 所有词条已录制完
                    tv_audio_explain.setText("本类词条已录制完");
                    tv_audio_hint.setText("本类词条已录制完");
                    btn_record.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void releaseMedia() {
        if (mPlayer != null) {
            try {
                // stop throws IllegalStateException when the player never started, and catching it
                // lets release still run.
                mPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mPlayer.release();
            // Nulling the field makes a second call, such as back followed by onDestroy, skip the
            // player part.
            mPlayer = null;
        }
        // Drops pending progress ticks and the 5-second timeout so they cannot update views after
        // the screen closes.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMedia();
    }

}
