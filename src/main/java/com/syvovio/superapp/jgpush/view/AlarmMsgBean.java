/*
 * Holds one alarm's fields, which AlarmMsgDialog fills by parsing a notification's extras with
 * fastjson. The dialog de-duplicates entries by uuidValue and by sn. Each row shows name, falling
 * back to devName, and looks up its image by sn, falling back to uuidValue.
 */
package com.syvovio.superapp.jgpush.view;

public class AlarmMsgBean {
    /**
     * Preferred key for both de-duplication and image lookup.
     */
    private String sn;
    /**
     * Default display name used until a value is set, and shown only when name is empty.
     */
    private String devName = "安防设备";
    private String categoryid;
    private String familyName;
    private String name;
    private String roomName;
    /**
     * Shown verbatim in the row; it is not parsed as a time.
     */
    private String sendTime;
    /**
     * Second de-duplication key, and the image key when sn is empty.
     */
    private String uuidValue;

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }

    public void setDevName(String name) {
        this.devName = name;
    }

    public String getDevName() {
        return devName;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setUuidValue(String uuidValue) {
        this.uuidValue = uuidValue;
    }

    public String getUuidValue() {
        return uuidValue;
    }
}
