/*
 * Top-level category record whose cateLevel2List holds CateLevel2 children, each of which holds
 * CateDevInfo entries, giving a three-level tree. Every field is a plain value set through a
 * setter with no checks and no copying. Without a toString override, printing it shows the default
 * Object form, not JSON.
 */
package com.syvovio.superapp.binddevice.bean;

import java.util.List;

/**
 * @Description: 一级品类
 */
public class CateList {
    //品类id
    private int cateId;

    //品类等级 1：一级品类 2：二级品类
    private int cateLevel;

    //二级品类列表：就是一级品类下面的二级品类列表
    private List<CateLevel2> cateLevel2List;

    //品类名称
    private String cateName;

    //品类图标
    private String catePic;

    //品类类型
    private int cateType;

    //父级品类id
    private int parentCateId;

    //排序
    private int sort;

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public int getCateId() {
        return cateId;
    }

    public void setCateLevel(int cateLevel) {
        this.cateLevel = cateLevel;
    }

    public int getCateLevel() {
        return cateLevel;
    }

    public void setCateLevel2List(List<CateLevel2> cateLevel2List) {
        this.cateLevel2List = cateLevel2List;
    }

    /**
     * Returns the stored list reference, which is null until setCateLevel2List is called, so
     * callers that iterate it need a null check.
     */
    public List<CateLevel2> getCateLevel2List() {
        return cateLevel2List;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCatePic(String catePic) {
        this.catePic = catePic;
    }

    public String getCatePic() {
        return catePic;
    }

    public void setCateType(int cateType) {
        this.cateType = cateType;
    }

    public int getCateType() {
        return cateType;
    }

    public void setParentCateId(int parentCateId) {
        this.parentCateId = parentCateId;
    }

    public int getParentCateId() {
        return parentCateId;
    }

    /**
     * Only stores the value; this class applies no ordering itself.
     */
    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getSort() {
        return sort;
    }
}
