/*
 * Process-wide holder for one set of video parameters (width, height, frame rate and a has-data
 * flag), reached through a lazily created singleton with double-checked locking.
 */
package com.syvovio.superapp.getui;

public class VideoConfigHolder {
    private String clarity;
    private int width;
    private int height;
    private int frameRate;
    private boolean isHaveData;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile VideoConfigHolder instance;

    private VideoConfigHolder() {
    }

    public static VideoConfigHolder getInstance() {
        if (instance == null) {
            synchronized (VideoConfigHolder.class) {
                if (instance == null) {
                    instance = new VideoConfigHolder();
                }
            }
        }
        return instance;
    }

    /**
     * clarity has no setter here and stays as it was.
     */
    public void setConfig(int width , int height , int frameRate, boolean isHaveData) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.isHaveData = isHaveData;
    }

    /**
     * Width, height and isHaveData keep their values, so isHaveData still reports its last setting
     * after clear.
     */
    public void clear() {
        this.clarity = null;
        this.frameRate = 0;
    }

    public boolean isHaveData(){
        return isHaveData;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getWidth(){
        return width;
    }

    public int getHeight(){
        return height;
    }


}
