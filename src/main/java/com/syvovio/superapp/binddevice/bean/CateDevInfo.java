/*
 * Holds one device entry under a category, filled through setters with no validation. getDevCode
 * works out the effective code by taking realType first, then devCodeCopy, then devCode, so a
 * non-empty value in either of the first two hides the raw devCode. Same-model codes collect in a
 * set that is created on first use. A Children gateway record can be attached through setBtDto.
 */
package com.syvovio.superapp.binddevice.bean;

import android.text.TextUtils;

import java.util.HashSet;

/**
 * @Description: 二级品类的某类设备
 */
public class CateDevInfo {
    //cateId:资产品类id
    private int cateId;

    //devCode:root_id (唯一标记）
    private String devCode = "";

    //devDesc:型号+设备名称
    private String devDesc = "";

    //devId:sn
    private String devId;

    //devName:设备名（具体快捷方式，而不是品类的名称,如床头灯）
    private String devName;

    //devPic:品类的品类图标
    private String devPic;

    //device_type
    private int devType;

    private String materialCode;

    //网关所需要的设备类型id
    private int relateId;

    //网关的一个结构体
    private Children children;

    //品类二级列表，直接添加出来的
    private boolean catOne;

    //用于和网关对接 dev_code
    private String devCodeCopy;

    //有些设备一样，并不显示，就用一个set来保存。把所有设备型号，如BLS00018一样的保存起来
    private HashSet<String> sameModelSet;

    /**
     * Creates the set on the first call, so getSameModelCodeSet returns null until a code is
     * added; adding the same code twice keeps one entry because a HashSet ignores duplicates.
     */
    public void setSameModelCode(String sameModelCode) {
        if (null == sameModelSet) {
            sameModelSet = new HashSet<>();
        }
        sameModelSet.add(sameModelCode);
    }

    /**
     * Returns the internal set itself, so changes the caller makes to it show up in this object.
     */
    public HashSet<String> getSameModelCodeSet() {
        return sameModelSet;
    }

    public void setDevCodeCopy(String devCodeCopy) {
        this.devCodeCopy = devCodeCopy;
    }

    public String getDevCodeCopy() {
        return devCodeCopy;
    }


    /**
     * Highest-priority source for getDevCode; any non-empty value here overrides both devCodeCopy
     * and devCode.
     */
    private String realType;

    public void setRealType(String realType) {
        this.realType = realType;
    }

    public String getRealType() {
        return realType;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public int getCateId() {
        return cateId;
    }

    public void setDevCode(String devCode) {
        this.devCode = devCode;
    }

    //优先返回 realType，其次 devCodeCopy，再是 devCode
    public String getDevCode() {
        // Example: realType "", devCodeCopy "X1" and devCode "R9" give "X1", because
        // TextUtils.isEmpty treats null and "" alike.
        if (!TextUtils.isEmpty(realType)) {
            return realType;
        }

        if (!TextUtils.isEmpty(devCodeCopy)) {
            return devCodeCopy;
        }
        // The last fallback; it starts as "" but the setter accepts null, so this can return null.
        return devCode;
    }

    public void setDevDesc(String devDesc) {
        this.devDesc = devDesc;
    }

    public String getDevDesc() {
        return devDesc;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevName() {
        // Turns both null and "" into "", so this getter never returns null.
        if (TextUtils.isEmpty(devName)) {
            return "";
        } else {
            return devName;
        }
    }

    public void setDevPic(String devPic) {
        this.devPic = devPic;
    }

    public String getDevPic() {
        return devPic;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getDevType() {
        return devType;
    }

    public void setMaterialCode(String materialCode) {
        this.materialCode = materialCode;
    }

    public String getMaterialCode() {
        return materialCode;
    }

    public void setRelateId(int relateId) {
        this.relateId = relateId;
    }

    public int getRelateId() {
        return relateId;
    }

    /**
     * The accessor names differ from the field name, so a mapper that works from JavaBean
     * accessors sees this property as btDto, not children.
     */
    public void setBtDto(Children children) {
        this.children = children;
    }

    public Children getBtDto() {
        return children;
    }

    public boolean isCatOne() {
        return catOne;
    }

    public void setCatOne(boolean catOne) {
        this.catOne = catOne;
    }
}
