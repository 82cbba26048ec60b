/*
 * Bean for one track: its name, play URL, list position, and whether it is picked for playback.
 */
package com.syvovio.superapp.devcontrol.bean;

/**
 * @Description: 助眠音乐
 */
public class MusicInfo {
    //歌曲名称
    private String name;

    //播放地址
    private String url;

    //在列表中的位置
    private int index;

    //是否勾选加入播放，默认全部勾选
    private boolean checked = true;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The index is set by the caller and is not checked against any list size here.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * A new instance reports true until setChecked(false) is called.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
