package com.syvovio.ippmodel;

/**
 * 用户资料中的位置坐标
 */
public class GPSPosition {
}
