package com.syvovio.superapp.healthyrecipes.widges.pickerview;

/**
 * 这是一个用于Wheel(选项卡)的适配器接口
 */
public interface WheelAdapter<T> {

    /**
     * @return 表项数量
     */
    int getItemsCount();

    /**
     * @param index 给定的索引
     * @return 给定的索引对应的表项(T为泛型)
     */
    T getItem(int index);


    /**
     * @param o 给定的对象参数
     * @return 给定对象参数在列表中的索引
     */
    int indexOf(T o);
}
