/*
 * Describes one category record and the CateDevInfo devices filed under it, linked upward through
 * parentCateId. Unlike CateList, cateLevel2List here is a plain String and not a list of child
 * objects. All state is set through setters with no checks. toString serializes the bean to JSON
 * with fastjson through its getters, so the nested device list is included.
 */
package com.syvovio.superapp.binddevice.bean;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * @Description: 二级品类
 */
public class CateLevel2 {

    //品类对应的id
    private int cateId;

    //1表示一级品类  2表示二级品类
    private int cateLevel;

    // 子品类列表
    private String cateLevel2List;

    //品类的名称
    private String cateName;

    //品类对应的图标地址
    private String catePic;

    //材料品类的id，电器  设备，灯光等
    private int cateType;

    //父品类id
    private int parentCateId;

    //排序
    private int sort;

    //二级品类下的具体设备
    private List<CateDevInfo> modelList;

    public void setModelList(List<CateDevInfo> modelList) {
        this.modelList = modelList;
    }

    /**
     * Returns the stored list reference, which is null until setModelList is called.
     */
    public List<CateDevInfo> getModelList() {
        return modelList;
    }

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

    public void setCateLevel2List(String cateLevel2List) {
        this.cateLevel2List = cateLevel2List;
    }

    /**
     * Holds raw text, not parsed CateLevel2 objects, so callers that need children must read them
     * from elsewhere.
     */
    public String getCateLevel2List() {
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

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getSort() {
        return sort;
    }

    @Override
    public String toString() {
        // Writes every getter-exposed property, including each CateDevInfo in modelList, so a
        // category with many devices gives a long string.
        return JSONObject.toJSONString(this);
    }
}
