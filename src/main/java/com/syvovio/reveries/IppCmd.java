/*
 * Holds the command ints that go in the second header field of each frame. TV commands are 0x100
 * plus an offset and phone commands are 0x500 plus an offset. Channel uses IPP_INJECT_KEY (0x107),
 * IPP_INJECT_VIRTUAL_KEY (0x106), IPP_INJECT_HID_MOUSE (0x112), IPP_HIDE_MOUSE_SPRITE (0x115),
 * IPP_HEARTBEAT_CONNECTION (0x119), IPP_REQUEST_BONDED (0x11a), IPP_START_INTENT (0x12c) and
 * IPP_START_LIVEBROADCAST (0x131). For IPP_INJECT_HID_MOUSE, Channel sends its four-byte mouseData
 * array as the body. IPP_REQUEST_BONDED is the only command whose body Channel encrypts and
 * decrypts.
 */
package com.syvovio.reveries;

public class IppCmd {
    /**
     * For example, IPP_INJECT_KEY = 0x100 + 0x7 = 0x107.
     */
    private final static int CMD_IPP_BASE = 0x100;
    /**
     * The phone-side commands take 0x501 to 0x504 from this base.
     */
    private final static int CMD_IPP_PHONE_BASE = 0x500;

    // 语音控制指令
    public final static int CMD_IPP_PHONE_COORDINATION_INPUT = CMD_IPP_PHONE_BASE + 0x1;//协作输入
    public final static int CMD_IPP_PHONE_TV_INFO_CHANGED = CMD_IPP_PHONE_BASE + 0x2;//tv端信息改变发送到手机端

    // 没有协作功能的回应
    public final static int CMD_IPP_PHONE_REQUEST_NOT_SUPPORT = CMD_IPP_PHONE_BASE + 0x3;

    public final static int IPP_PHONE_APP_INFO_CHANGED				= CMD_IPP_PHONE_BASE + 0x4;		//应用信息改变通知客户端刷新

    // CMD for remote controller, mesage buffer: |CMD|KEY_VALUE|UP/DOWN|
    public final static int IPP_INJECT_KEY                          = CMD_IPP_BASE + 0x7;//发送系统键盘事件


    //new CMD
    public final static int IPP_HEARTBEAT_CONNECTION                = CMD_IPP_BASE + 0x19;     // 心跳连接包

    // 发送手机唯一标示
    public final static int IPP_REQUEST_BONDED                      = CMD_IPP_BASE + 0x1a;

    // 隐藏鼠标指针
    public final static int IPP_HIDE_MOUSE_SPRITE                    = CMD_IPP_BASE + 0x15;


    //新协议关于卡拉ok命令
    public final static int IPP_GET_KARAOKE_REVERB_LEVEL        = CMD_IPP_BASE + 0xC;//获取MIC混响值
    public final static int IPP_GET_KARAOKE_VOLUME_LEVEL        = CMD_IPP_BASE + 0xE;//获取MIC音量值
    public final static int IPP_GET_KARAOKE_STATE               = CMD_IPP_BASE + 0x11;   //获取卡拉OK播放状态

    // 更改Karaoke的mic混响值
    public final static int IPP_SET_KARAOKE_REVERB_LEVEL        = CMD_IPP_BASE + 0xD;

    /**
     * Shares 0x12c with IPP_APP_START_AND_VIDEO_PLAY. remoteKey sends a JSON startIntent body with
     * this command.
     */
    public final static int IPP_START_INTENT                    = CMD_IPP_BASE + 0x2c;//启动TV端应用
    public final static int IPP_PARENTAL_UNLOCK                  = CMD_IPP_BASE + 0x2f; //解锁家长控制，屏幕背光点亮时显示家长控制面板，用户输入解锁密码，发送解锁请求给TV内部校验和解锁
    public final static int IPP_START_LASTRECORD                 = CMD_IPP_BASE + 0x30; //开始上次浏览位置播放
    /**
     * remoteKey sends this with an empty body, so the frame is only the 12-byte header.
     */
    public final static int IPP_START_LIVEBROADCAST       = CMD_IPP_BASE + 0x31;//开始直播
    public final static int IPP_PARENTAL_GET_TAB = CMD_IPP_BASE + 0x32; //获取抽屉内容
    public final static int IPP_HISTORY_QUERY = CMD_IPP_BASE + 0x20;//浏览历史查询
    public final static int IPP_HISTORY_PLAY = CMD_IPP_BASE + 0x21;//浏览历史播放
    /**
     * Same value as IPP_START_INTENT, so a receiver cannot tell these two commands apart by
     * number.
     */
    public final static int IPP_APP_START_AND_VIDEO_PLAY = CMD_IPP_BASE + 0x2c;
    public final static int IPP_GET_ALLAPPS                       = CMD_IPP_BASE + 0x2b;//获取所有app信息，包括传统应用和合屏应用
    public final static int IPP_GET_FREEMEMORY = CMD_IPP_BASE + 0x37;//获取电视内存信息
    public final static int IPP_MASTER_CONTROL_DEVICE = CMD_IPP_BASE + 0x2e; //总控设备号
    public final static int IPP_GET_TV_VOLUME = CMD_IPP_BASE + 0x13; //获取电视端的当前音量值
    public final static int IPP_SET_TV_VOLUME = CMD_IPP_BASE + 0x14; //100以内的整数，格式仅字符串，该值为总音量值
    public final static int IPP_INJECT_VIRTUAL_TOUCH_EVENT = CMD_IPP_BASE + 0x16;//虚拟触摸按键下发命令

    public final static int IPP_LOCK_SCREEN							= CMD_IPP_BASE + 0x39;//锁屏解锁
    /**
     * 0X1E is the same value as 0x1e, so this command is 0x11e.
     */
    public final static int IPP_SCREEN_SHOT							= CMD_IPP_BASE + 0X1E;//截图

    public final static int IPP_START_VOICE = CMD_IPP_BASE + 0x1;
    public final static int IPP_STOP_VOICE = CMD_IPP_BASE + 0x2;
    public final static int IPP_TRANSFER_VOICE = CMD_IPP_BASE + 0x3;
    public final static int IPP_TRANSFER_CLIPBOARD_TEXT = CMD_IPP_BASE + 0x4;
    public final static int IPP_INJECT_TEXT = CMD_IPP_BASE + 0x5;
    /**
     * remoteKey sends keys 24 and 25 with this command, with a JSON body holding flag and keyCode.
     */
    public final static int IPP_INJECT_VIRTUAL_KEY = CMD_IPP_BASE + 0x6;
    public final static int IPP_GET_TV_DEVICE_INFO = CMD_IPP_BASE + 0x8;
    public final static int IPP_START_PHONE_KARAOKE = CMD_IPP_BASE + 0x9;
    public final static int IPP_STOP_PHONE_KARAOKE = CMD_IPP_BASE + 0xA;
    public final static int IPP_TV_SUPPORT_KARAOKE = CMD_IPP_BASE + 0xB;
    public final static int IPP_SET_KARAOKE_VOLUME_LEVEL = CMD_IPP_BASE + 0xF;
    /**
     * Differs from IPP_INJECT_HID_MOUSE (0x112), which is the mouse command Channel actually
     * sends.
     */
    public final static int IPP_INJECT_MOUSE = CMD_IPP_BASE + 0x10;
    // mesage buffer: |MOUSE_BUTTON_STATES|DELTA_X|DELTA_Y|
    public final static int IPP_INJECT_HID_MOUSE = CMD_IPP_BASE + 0x12;
    public final static int IPP_START_MIRROR_PROJECTION = CMD_IPP_BASE + 0x17;
    public final static int IPP_STOP_MIRROR_PROJECTION = CMD_IPP_BASE + 0x18;
    public final static int IPP_TOAST_BOND_NOTIFICATION = CMD_IPP_BASE + 0x1b;
    public final static int IPP_REPORT_REPAIR = CMD_IPP_BASE + 0x1f;
    public final static int IPP_PARENTAL_WATCH_TIME = CMD_IPP_BASE + 0x22;
    public final static int IPP_PARENTAL_WATCH_TIME_PERIOD = CMD_IPP_BASE + 0x23;
    public final static int IPP_PARENTAL_CONTROL_APP = CMD_IPP_BASE + 0x24;
    public final static int IPP_PARENTAL_CONTROL_MOVIE = CMD_IPP_BASE + 0x25;
    public final static int IPP_PARENTAL_GET_APP = CMD_IPP_BASE + 0x26;
    public final static int IPP_APP_GET_DEVICE_INFO = CMD_IPP_BASE + 0x27;
    public final static int IPP_PARENTAL_SEND_PASSWORD = CMD_IPP_BASE + 0x28;
    public final static int IPP_PARENTAL_SEND_SWITCH = CMD_IPP_BASE + 0x29;
    public final static int IPP_UNINSTALL_APP = CMD_IPP_BASE + 0x2a;
    public final static int IPP_START_INTENT_PKG = CMD_IPP_BASE + 0x2d;
    public final static int IPP_CHANGE_HDMI1 = CMD_IPP_BASE + 0x33;
    public final static int IPP_CHANGE_HDMI2 = CMD_IPP_BASE + 0x34;
    public final static int IPP_START_PROJECTION = CMD_IPP_BASE + 0x35;
    public final static int IPP_STOP_PROJECTION = CMD_IPP_BASE + 0x36;
    public final static int IPP_SET_FILE_PATH = CMD_IPP_BASE + 0x38;
    public final static int IPP_GET_MURAL_SUPPORT = CMD_IPP_BASE + 0x3f;

}
