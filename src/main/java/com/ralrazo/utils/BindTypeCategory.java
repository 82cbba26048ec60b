/*
 * Names the network-configuration modes, such as soft-AP-only and Bluetooth variants, by short
 * codes.
 */
package com.ralrazo.utils;

public enum BindTypeCategory {
    sof,//仅软 AP 配网
    sof2,//仅软 AP 配网，UI 隐藏旁边长的灰色的矩形
    sof3,//仅软 AP 配网，高版本智能冰箱
    kl1,//原算法高版本简配第 1 步
    kl2,//高版本蓝牙配网
    kl3,
    kl4,
    kl5,
    kl6,
    kl7,
    kl8,
    dppw,
    newac,
    nb,
}
