/*
 * Declares television control on top of ICommFunSets. It has queries for channel, signal source,
 * volume, mute, picture and sound settings and the programme guide, with a boolean-returning
 * setter for each adjustable setting. A second group serves phone interaction. It sends
 * remote-control keys, mouse and text input, and cursor moves. It also covers step changes of
 * volume and channel, programme bookings, a login handoff and a required-bind prompt. The
 * programme guide comes back as arrays of IPPDTVChannelInfo.
 */
package com.syvovio.ippctrl;

import com.syvovio.ippmodel.IPPDTVChannelInfo;

/**
 * getEPGInfo and getSortedEPGInfo take the same count, action and boxed Integer signal-source
 * arguments. getVolume takes an int argument even though it is a query. Documented ranges are 3D
 * depth -50 to 50, contrast 0 to 255 with 50 as standard, and room mode 1 for bedroom and 2 for
 * living room. The step calls addVolume, subVolume, addChannel and subChannel each take one int
 * argument, and setTVKey pairs a key code with a key state.
 */
public interface ITelevisonFunSets extends ICommFunSets {

    /**
     * 获取频道号
     *
     */
    public int getChannelID();

    /**
     * 返回tv选择的信号源
     *
     */
    public int getSignalSrc();

    /**
     * 获取频道名称
     *
     */
    public String getChannelName();

    /**
     * 返回当前电视屏幕ID
     *
     */
    public String getDisplay();

    /**
     * 获取音量
     *
     */
    public int getVolume(int value);


    /**
     * 获取静音
     *
     */
    public int getMute();

    /**
     * 查询TV的屏幕颜色模式
     * @return int
     */
    public int getPicMode();

    /**
     * 查询TV的屏幕对比度
     * @return int
     */
    public int getContrast();

    /**
     * 获取TV的亮度模式
     *
     */
    public int getBrightness();

    /**
     * 3D深度，正负调节
     * @return int
     */
    public int get3DDeep();

    /**
     * 获取EPGInfo
     *
     */
    public IPPDTVChannelInfo[] getEPGInfo(int num, int action, Integer signalSrc);

    /**
     * 获取SortedEPGInfo
     *
     */
    public IPPDTVChannelInfo[] getSortedEPGInfo(int num, int action, Integer signalSrc);

    /**
     * 获取声音模式：专业 均衡 电影 音乐
     *
     */
    public int getSoundMode();

    /**
     * 获取模式：默认 生动 柔和 用户
     *
     */
    public int getMode();

    /**
     * 当前房间模式 1:卧室；2:客厅
     *
     */
    public int getRoomMode();

    /**
     * 3D深度，正负调节  -50~50
     * @return boolean
     */
    public boolean set3DDeep(int value);

    /**
     * 设置TV的当前频道
     *
     */
    public boolean changeChannel(String channelType, String channelId);

    /**
     * 设置TV的信号源
     *
     */
    public boolean setSignalSrc(int src);

    /**
     * 设置静音
     *
     */
    public boolean setMute(int mute);

    /**
     * 设置TV屏幕模式：生动 柔和 用户 (Const.TV_MODE_VIVID, Const.TV_MODE_SENSITIVE, Const.TV_MODE_CUSTOM)
     *
     */
    public boolean setPicMode(int mode);

    /**
     * 设置TV的音频模式:专业 均衡 电影 音乐(Const.TV_SOUNDMODE_PROFESSIONAL,Const.TV_SOUNDMODE_BALANCE,Const.TV_SOUNDMODE_FILM,Const.TV_SOUNDMODE_MUSIC)
     *
     */
    public boolean setSoundMode(int soundMode);

    /**
     * 设置TV的模式:默认 生动 柔和 用户	（TV M_DEFAULT,TV M_SPORT,TV M_DYNAMIC,TV M_NATURAL,TV M_MUSIC,TV M_HD,USER M_USER_DIY, MATCH_MODE_SHOW）
     *
     */
    public boolean setMode(int mode);

    /**
     * 设置TV对比度，0-255(50为标准值)
     *
     */
    public boolean setContrast(int value);

    /**
     * 设置TV的亮度模式
     *
     */
    public boolean setBrightness(int value);

    /**
     * 3D电视和2D电视的切换
     * @return boolean
     */
    public boolean set3DMode(int value);

    /**
     * 设置房间模式 1:卧室；2:客厅
     *
     */
    public boolean setRoomMode(int room);

    /**
     * 设置睡眠
     *
     */
    public boolean setSleep(int value);

    /**********************************P2p和手机的交互****************************************/

    /**
     * P2P发送二维码图片的字符串(示明code,userinfoid deviceId 的数据)
     *
     */
    public boolean showPhoneCtrl(String content);

    /**
     * @return boolean
     */
    public boolean fnTVGetScreen(int arg1, int arg2);

    /**
     * @return boolean
     */
    public boolean setInputString(String arg1, int key);

    /**
     * @return boolean
     */
    public boolean setTVKey(int key, int keystate);

    /**
     * @return boolean
     */
    public boolean setTVMouse(int arg1, int arg2, int arg3);

    /**
     * @return boolean
     */
    public boolean loginFromTV(String systemtype, String appversionname, String userinfoid, String userinfoproxy, String useraToken);

    /**
     * @return boolean
     */
    public boolean seekshow(int arg1, int arg2, int arg3);

    /**
     * 音量上加
     *
     */
    public boolean addVolume(int arg);

    /**
     * 音量下调
     *
     */
    public boolean subVolume(int arg);

    /**
     * 频道上加
     *
     */
    public boolean addChannel(int arg);

    /**
     * 频道下调
     *
     */
    public boolean subChannel(int arg);

    /**
     * 增加预约节目
     *
     */
    public boolean addOrderProgramme(int arg1, int arg2);

    /**
     * 移动焦点-----0上0x01 ，1下0x02，2左0x03，3右0x04
     *
     */
    public boolean moveCursor(int arg);

    /**
     * 删改预约
     *
     */
    public boolean deleteOrder(int arg1, int arg2);

    /**
     * 删改字符串
     *
     */
    public boolean deleteString(int arg);

    /**
     * tv必选录入验证码
     *
     */
    public boolean requiredBind();

}
