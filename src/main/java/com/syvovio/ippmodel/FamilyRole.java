package com.syvovio.ippmodel;

/**
 * 用户资料中的家庭角色
 */
public class FamilyRole {
}
