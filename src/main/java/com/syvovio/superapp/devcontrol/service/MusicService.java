package com.syvovio.superapp.devcontrol.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.syvovio.superapp.devcontrol.bean.MusicInfo;
import com.hm.logutil.HmLogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 睡眠音乐播放服务：只在勾选的歌曲中切换，播放模式 1 列表循环 2 单曲循环 3 随机播放
 */
public class MusicService extends Service {
    private static final String TAG = "MusicService";

    private final MyBinder mBinder = new MyBinder();
    private MediaPlayer mMediaPlayer;
    private List<MusicInfo> mMusicList = new ArrayList<>();
    private int mPlayIndex = 0;
    private int mPlayMode = 1;
    // 当前歌曲是否已准备好，可直接暂停/继续
    private boolean mIsPrepared;
    private OnMusicPlayLisenter mOnMusicPlayLisenter;
    private final Random mRandom = new Random();

    public interface OnMusicPlayLisenter {
        // 开始播放某一首，index为其在列表中的位置
        void onPlay(int index);
    }

    public class MyBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mp -> {
            mIsPrepared = true;
            mp.start();
            if (mOnMusicPlayLisenter != null) {
                mOnMusicPlayLisenter.onPlay(mPlayIndex);
            }
        });
        // 播放完按播放模式切下一首
        mMediaPlayer.setOnCompletionListener(mp -> next(false));
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            HmLogUtil.e(TAG, "play error what:" + what, "extra:" + extra);
            mIsPrepared = false;
            return true;
        });
    }

    public void setOnMusicPlayLisenter(OnMusicPlayLisenter lisenter) {
        mOnMusicPlayLisenter = lisenter;
    }

    public void setMusicList(List<MusicInfo> musicList) {
        mMusicList = musicList;
    }

    public boolean isPlayState() {
        return mIsPrepared && mMediaPlayer.isPlaying();
    }

    public int getPlayIndex() {
        return mPlayIndex;
    }

    public void playOrPause() {
        if (isPlayState()) {
            mMediaPlayer.pause();
        } else if (mIsPrepared) {
            mMediaPlayer.start();
        } else if (!mMusicList.isEmpty()) {
            play(mMusicList.get(mPlayIndex).isChecked() ? mPlayIndex : nextIndex(mPlayIndex));
        }
    }

    /**
     * 播放选中的歌曲
     */
    public void changeMusic(MusicInfo musicInfo) {
        play(musicInfo.getIndex());
    }

    /**
     * 正在播放的歌曲被取消勾选，换到下一首勾选的歌曲
     */
    public void canclePlaying() {
        play(nextIndex(mPlayIndex));
    }

    public void pre() {
        int size = mMusicList.size();
        for (int i = 1; i <= size; i++) {
            int index = (mPlayIndex - i + size) % size;
            if (mMusicList.get(index).isChecked()) {
                play(index);
                return;
            }
        }
    }

    /**
     * @param isUser 用户点击下一首时单曲循环也切歌，播放完成时单曲循环重播本首
     */
    public void next(boolean isUser) {
        if (mPlayMode == 2 && !isUser) {
            play(mPlayIndex);
        } else {
            play(nextIndex(mPlayIndex));
        }
    }

    public void setPlayMode(int playMode) {
        mPlayMode = playMode;
    }

    /**
     * 下一首勾选的歌曲，随机模式随机取；没有其它勾选的歌曲时返回当前位置
     */
    private int nextIndex(int from) {
        List<Integer> checked = new ArrayList<>();
        for (MusicInfo info : mMusicList) {
            if (info.isChecked() && info.getIndex() != from) {
                checked.add(info.getIndex());
            }
        }
        if (checked.isEmpty()) {
            return from;
        }
        if (mPlayMode == 3) {
            return checked.get(mRandom.nextInt(checked.size()));
        }
        for (int index : checked) {
            if (index > from) {
                return index;
            }
        }
        return checked.get(0);
    }

    private void play(int index) {
        if (index < 0 || index >= mMusicList.size()) {
            return;
        }
        mPlayIndex = index;
        mIsPrepared = false;
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mMusicList.get(index).getUrl());
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            HmLogUtil.e(TAG, e, "play err");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMediaPlayer.release();
        mMediaPlayer = null;
    }
}
