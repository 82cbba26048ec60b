/*
 * Keeps one process-wide helper that lowers the media stream volume and later puts back the level
 * it saw. setMute records the current STREAM_MUSIC level and sets the stream to 1, and
 * restoreVolume writes the recorded level back, so the two are called as a pair.
 */
package com.syvovio.superapp.utility;

import android.content.Context;
import android.media.AudioManager;

public class MediaVolumeUtil {
    private static volatile MediaVolumeUtil instance;
    
    private final AudioManager audioManager;
    /**
     * -1 means nothing is recorded yet; restoreVolume does nothing until setMute has run once.
     */
    private int originalMediaVolume = -1;

    // 私有构造器，防止外部直接 new
    private MediaVolumeUtil(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 获取单例实例
     * @param context 任意Context（建议传入ApplicationContext）
     * @return MediaVolumeUtil 单例对象
     */
    public static MediaVolumeUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaVolumeUtil.class) {
                if (instance == null) {
                    // The context is used only on the first call; later calls return the existing
                    // instance and ignore their argument.
                    instance = new MediaVolumeUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * 记录当前音量并将媒体音量调至最低档
     */
    public void setMute() {
        // Call restoreVolume before calling setMute again, because each call overwrites the saved
        // level, and a second call would save 1.
        originalMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        setVolume(1); // 音量调为1
    }

    /**
     * 恢复之前保存的音量
     */
    public void restoreVolume() {
        if (originalMediaVolume != -1) {
            setVolume(originalMediaVolume);
        }
    }

    /**
     * 内部方法：设置媒体音量
     */
    private void setVolume(int volume) {
        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                volume,
                0 // 不显示系统UI
        );
    }
}
