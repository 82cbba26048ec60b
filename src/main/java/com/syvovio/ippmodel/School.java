package com.syvovio.ippmodel;

/**
 * 用户资料中的学校
 */
public class School {
}
