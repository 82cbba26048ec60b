/*
 * Holds the key values that remoteKey puts in byte 1 of an IPP_INJECT_KEY body. Values above 127,
 * such as 0xbd or 250, become negative when read back as a Java byte: 0xbd reads as -67.
 * BACK_BRIGHTNESS and KEY_OPTIMIZATION always use the raw key path, even when flagged virtual.
 */
package com.syvovio.reveries;

public class KeyCode {
    public final static int DOWN = 0xbd;     // 菜单-下
    public final static int UP = 0xbc;       // 菜单-上
    public final static int LEFT = 0xbe;     // 菜单-左
    public final static int RIGHT = 0xbf;    // 菜单-右
    public final static int OK = 0xc6;       // 菜单-确定
    public final static int BACK = 0xc7;     // 返回
    public final static int POWER = 0xab;    // 开关机
    public final static int HOME = 0xba;     // 主页
    public final static int MENU = 0xbb;     // 菜单
    public final static int KEY_DELETE = 14; // 删除
    public final static int HDMI_1 = 17;     // HDMI1
    public final static int HDMI_2 = 18;     // HDMI2
    public final static int SETTING = 0xb2;  // 系统设置
    public final static int MY_APP = 0xb9;   // 我的应用
    public final static int AI_SCREENSHOT = 20; // 智能截图
    public final static int VIP = 250;  // VIP
    public final static int BACK_BRIGHTNESS = 19;  // 背光调节
    public final static int EYE_PROTECTION = 180;  // 护眼模式
    public final static int VOLUME_UP = 0xdc;    // 音量加
    public final static int VOLUME_DOWN = 0xdd;      // 音量减
    public final static int KEY_OPTIMIZATION = 21;   // 优化加速
}
