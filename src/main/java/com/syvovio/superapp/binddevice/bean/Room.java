/*
 * Models one entry in a room picker list. type is a public field read directly, while id, name,
 * room type and selection use accessors. All of them default to 0, null or false until set, so an
 * unset type reads as the add button.
 */
package com.syvovio.superapp.binddevice.bean;

/**
 * @Description: 家庭房间
 */
public class Room {
    //列表中的类型：0 新增按钮“+”，1 家庭已有房间，2 推荐房间
    public int type;

    //房间id
    private int roomId;

    //房间名称
    private String roomName;

    //房间类型，-1 为默认房间，不在列表中显示
    private int roomType;

    //是否选中
    private boolean checked;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
