/*
 * Wraps MediaRecorder to record microphone audio as AMR wideband into a temporary cache file. On a
 * named stop it hands that file to SaveUtils for storing in an "audio" folder under the app's
 * Download directory, then renames it. One shared instance from getInstance holds the active
 * recorder and temp file between startRecording and stopRecording, so those two calls must come in
 * that order. getAudioFile maps a take name to its file in that folder and rejects names that
 * resolve above the Download folder. A listener hook and a self-rescheduling timer report a level
 * value and the elapsed time every 100 ms once the timer is running.
 */
package com.syvovio.superapp.devcontrol.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.text.TextUtils;

import com.syvovio.base.util.SaveUtils;
import com.syvovio.superapp.SuperApplictacion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音工具类
 */

public class AudioRecordUtils {

    private static final String TAG = "AudioRecordUtils";
    private AudioRecordUtils.OnAudioStatusUpdateListener audioStatusUpdateListener;
    private final static String AUDIO_RECORDER_TEMP_FILE = "record_temp.amr";
    private static AudioRecordUtils mInstance;
    private MediaRecorder mMediaRecorder;
    private long startTime;
    private File mTempFile;

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener audioStatusUpdateListener) {
        this.audioStatusUpdateListener = audioStatusUpdateListener;
    }

    /**
     * Lazily created singleton; synchronized so concurrent first calls share one instance.
     */
    public static synchronized AudioRecordUtils getInstance() {
        if (mInstance == null) {
            mInstance = new AudioRecordUtils();
        }
        return mInstance;
    }

    public boolean startRecording() {
        // A fresh recorder is made for each take; stopRecording releases it and clears the field.
        mMediaRecorder = new MediaRecorder();
        FileOutputStream outputStream = null;
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
            mTempFile = getTempFile();
            outputStream = new FileOutputStream(mTempFile);
            // The recorder writes through the stream's file descriptor into record_temp.amr in the
            // app cache folder, which each new take overwrites.
            mMediaRecorder.setOutputFile(outputStream.getFD());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // Start of the take, used by updateMicStatus to report elapsed time.
            startTime = System.currentTimeMillis();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an IOException was caught; the recorder created above stays in
        // mMediaRecorder until the next stopRecording releases it.
        return false;
    }

    public File getTempFile() {
        File dir = SaveUtils.appCacheSyvoVioSmartHomeDir(SuperApplictacion.get());
        return new File(dir, AUDIO_RECORDER_TEMP_FILE);
    }

    public void stopRecording(Context context, String audioName) {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // The recorder is released and the field cleared even if stop() throws.
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            // An empty name discards the take: the recorder is released, but the temp file is
            // neither saved nor renamed.
            if (TextUtils.isEmpty(audioName)) {
                return;
            }
            String tempName = mTempFile.getName();
            File destFile = getAudioFile(tempName);
            // Once saving completes, the callback renames the file in the audio folder that
            // carries the temp file's name (record_temp.amr) to audioName.
            SaveUtils.saveFileToDownload(context, mTempFile, "audio", uri -> {
                // 再将文件重命名
                destFile.renameTo(getAudioFile(audioName));
            });
        }
    }

    /**
     * Resolves a name inside the "audio" folder of the app's Download directory, the folder the
     * takes are saved to.
     */
    public File getAudioFile(String audioName) {
        File dir = SaveUtils.getDownloadSyvoVioSmartHomeDir();
        // 创建文件夹
        File audioDir = new File(dir, "audio");
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
        File audioFile = new File(audioDir, audioName);
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = audioFile.getCanonicalPath();
            // Example with the Download folder at /d: "x.amr" gives /d/audio/x.amr and passes,
            // while "../../x" gives /x and is rejected; the check compares against the Download
            // folder, not the audio subfolder.
            if (!filePath.equals(dirPath) && !filePath.startsWith(dirPath + File.separator)) {
                throw new IllegalArgumentException("Invalid audio name: " + audioName);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid audio name: " + audioName, e);
        }
        return audioFile;
    }

    public Boolean deleteFile(String audioName) {
        File audioFile = getAudioFile(audioName);
        // Returns true whenever the file existed, whatever delete itself returns.
        if (audioFile.exists()) {
            audioFile.delete();
            return true;
        } else {
            return false;
        }
    }

    private double db;

    private final int SPACE = 100;// 间隔取样时间

    private final Handler mHandler = new Handler();

    private final Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    /**
     * 更新话筒状态
     */
    private void updateMicStatus() {
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onUpdate(db, System.currentTimeMillis() - startTime);
        }
        // Reposts itself every SPACE (100) ms, so once started it keeps reporting until
        // mUpdateMicStatusTimer is removed from mHandler.
        mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
    }

    /**
     * 录音状态监听
     * onUpdate：录音状态进度
     * onStop，停止录音
     */
    public interface OnAudioStatusUpdateListener {

        public void onUpdate(double db, long time);

        public void onStop(String filePath);
    }

}
