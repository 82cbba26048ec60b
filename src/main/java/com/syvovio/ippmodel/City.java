package com.syvovio.ippmodel;

/**
 * 用户资料中的城市
 */
public class City {
}
