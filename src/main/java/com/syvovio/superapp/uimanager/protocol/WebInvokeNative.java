/*
 * Bundles one request keyed by an ACTION constant with whatever data that action needs: a list of
 * Function calls, device identifiers, a recipe ID or a list of ConfigureInfo entries. A caller
 * builds it with the action, optionally passing functions, then fills the other fields through
 * setters. Nothing here checks which fields a given action requires. Every field stays null or
 * zero until it is set, so readers must handle absent values.
 */
package com.syvovio.superapp.uimanager.protocol;

import com.elvalio.net.bean.ConfigureInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebInvokeNative {

  /**
   * Java assigns enum ordinals in declaration order, so inserting a constant in the middle shifts
   * the ordinal of every later one. Any code that stores or compares ordinals would then see
   * different values; lookups by constant name are not affected.
   */
  public static enum ACTION {
    ACTION_OPEN_PHONE_SWITCH,
    ACTION_GET_PHONE_STATUS,
    ACTION_BLE_CONNECT,
    ACTION_BLE_WRITE_DATA,
    DEV_CONFIG_NETWORK,
    ACTION_WIFI_SETTING,
    TV_MIRROR,
    // 获取镜像状态
    ACTION_GET_MIRROR_STATUS,
    // 结束镜像
    ACTION_FINISH_CAST_SCREEN,
    // 开启电视蓝牙唤醒状态
    TV_BLE_WAKEUP_BROADCAST,
    TV_SAME_SCREEN,
    TV_FILE_TRANSFER,
    TV_FILE_TRANSFER_STOP,
    TV_VOICE_CONTROL,
    TV_CONNECT,
    TV_BREAK_CONNECT,
    TV_KEY_CODE,
    TV_CMD_DATA,
    TV_AIR_MOUSE,
    TV_SCREEN_CAP,
    ACTIVITY_FAMILY_DEVS,
    GET_DEVICE_STATUS,
    ACTIVITY_LOGIN,
    SWITCH_TO_APPOINT_FAMILY,
    ACTION_DEVICE_SN,
    ACTION_TO_CUSTOM_UI,
    ACTIVITY_MODIFY_PWD,
    BIND_WECHAT,
    ACTION_GOBACK_HOME,
    // 是否需要返回主页
    ACTION_NEED_BACK_HOME,
    // 获取设备要保存的状态
    GET_DEV_STATE,
    // 设备保存状态
    SAVE_DEV_STATE,
    // 第三方登录
    ACTION_THIRDPLAT_LOGIN,
    HOME_SEND_COMMAND,
    //获取消息数量
    ACTION_GET_MSG_STATUS,
    // 跳转消息列表
    ACTION_OPEN_MSG,
    ACTIVITY_ALL_DEVICEINFO,
    TELEPHONE_CALL,
    INVOKE_QQ,
    INVOKE_SDK_FUNCTION,
    ACTIVITY_BIND_DEVICE,
    // Native to H5 获取用户设置信息
    GET_SETTING_INFO,
    // 获取app更新信息
    GET_UPDATE_INFO,
    ACTIVITY_CHANGE_NAME,
    ACTIVITY_CHANGE_PHONE,
    ACTIVITY_MODIFY_AVATAR,
    ACTIVITY_SIGN_OUT,
    ACTIVITY_AUTO_LOGIN,
    ACTIVITY_GET_ADDRESS,
    ACTIVITY_GET_LOCATION,
    INVOKE_GET_DEVICEINFO,
    DEVICE_LIST,
    ACTIVITY_BACK_CONTROL,
    ACTIVITY_CONTROL_DEVICE,
    ACTIVITY_DEVICE_UNWRAP,
    ACTIVITY_CONTROL_FINISH,
    ACTIVITY_GET_REMIND,
    ACTIVITY_SET_REMIND,
    ACTIVITY_RESTORE_DEFAULTS,
    ACTIVITY_NET_POST,
    ACTIVITY_PAGE_FORWARDING,
    ACTIVITY_VOICE_CONTROL,
    ACTIVITY_GET_WEATHER,
    ACTIVITY_GET_VOICELIST,
    ACTIVITY_UTILITY,
    INVOKE_GET_DEVICE_UPDATE_INFO,
    INVOKE_CALL_DEVICE_UPDATE,
    ACTIVITY_DEVICE_ONLINE_STATUS,
    ACTIVITY_START_VIRTUAL_DEVICE,
    ACTIVITY_GET_MAP_DATA, //地图选点
    ACTIVITY_INFRA_SOCKET,
    ACTIVITY_UP_DEVICE_LIST,
    ACTIVITY_MATERIAL_PURCHASE,
    // 食谱
    ACTIVITY_RECIPES_UTIL,
    //版本比较
    ACTIVITY_COMPARE_VERSION,
    // 启动浏览器
    ACTIVITY_START_BROWSER,
    // 带token的网络请求
    ACTIVITY_NET_POST_WITHTOKEN,
    // 语音识别
    ACTIVITY_AUDIO_RECORDER,
    // 确定安全密码
    SAFE_PASSWORD_CHECKOUT,
    // 开始录音
    START_RECORD_ACTION,
    // 开始摄像
    START_CAMERA_ACTION,
    // 选择图片
    IMAGE_SELECTER,
    // 打开手绘板
    START_PEN_ACTION,
    // 录音是否存在
    RECORD_IS_EXIST,
    // 视频是否存在
    VIDEO_IS_EXIST,
    // 上传到服务端
    UPLOAD_TO_SERVICE,
    // 服务端获取所有消息
    GET_ALL_MESSAGE,
    // 获取最新消息
    GET_NEW_MESSAGE,
    // 下载文件
    DOWNLOAD_FILE_MESSAGE,
    // 获取所在city天气
    ACTIVITY_GETCITY_WEATHER,
    // 删除消息
    DELETE_SELETED_MESSAGE,
    // 扫一扫
    SCAN_ENCODE,
    // 扫一扫无弹框
    SCAN_NO_CHECK_ENCODE,
    PLAY_MSG_VIDEO,
    REFRESH_DEVICE_LIST,
    // 保存图片或者视频
    SAVE_QRCODE,
    // 语音小助手后台唤醒控制
    VOICE_BACKGROUND_CONTROL,
    // 文字转语音
    ACTION_TEXT_TO_SPEECH,
    ACTION_DEVICES_REFRESH,
    //跳转睡眠音乐界面
    ACTIVITY_SLEEP_MUSIC,
    ACTIVITY_SENDERORDER_BLUETOOTCH,
    TO_FOOD_PAGE,
    //保存字符到文件中。
    ACTION_SAVE_TO_FILE,
    ACTIVITY_RECDEVICE_PAGE,
    START_ZIGBEE_ACTIVITY,
    SAVE_FAMILY_INFO,
    ACTIVITY_GoToScan,
    ACTION_PRIVACY_TYPE,
    OPEN_DOC,
    // 设置wifi下下载apk。
    SET_DOWNLOAD_APK_IN_WIFI,
    // 购买设备
    ACTIVITY_BUY_DEVICE,
    // 获取家庭邀请信息
    GET_INVITE_FAMILY_INFO,
    // 保存网络上面的图片
    ACTIVITY_SAVE_IMAGES,
    // 获取设备位置的地址。
    ACTIVITY_GET_DEVICE_ADDRESS,
    // 网页页面加载完成
    ACTION_WEB_PAGE_MOUNTED,
    // 设备详情页加载完成
    deviceDetailLoadFinish,
    ACTION_START_NFC_READ,
    ACTION_CHECK_NFC,
    ACTION_START_NFC_WRITE,
    ACTION_STOP_NFC_WRITE,
    ACTION_GET_DEFAULT_NFC_TYPE,
    ACTION_SET_DEFAULT_NFC_TYPE,
    ACTION_SHOW_EMPTY_NFC,
    ACTION_SHOW_NFC_SCENE_RESULT,
    ACTION_GOTO_NFC_SETTINGS,
    ACTION_NFC_DEVICE_PAIR_NETWORK,
    ACTION_GOTO_WIFI_MANAGER,
    ACTION_SHOW_NFC_OTHER_BIND,
    ACTION_SHOW_NFC_FIRST_TOUCH_POPUP,
    ACTION_SHOW_NFC_PIRATED_POPUP,
    ACTION_SHOW_NFC_CONDITION_DELETE,
    // 存储处理
    ACTION_STORAGE_HANDLE,
    ACTION_DISPLAY_IN_STATUS_BAR,
    ACTION_GET_SD_STATUS,
    // 返回app首页
    ACTIVITY_BACK_HOME_UI,
    FUNC_PIC_SHARE,
    // 跳转小程序
    JUMP_TO_APPLET,
    // 获取当前网络方式
    ACTION_HOW_NETIN,
    // 通知当前网络方式
    ACTION_GO_NETIN,
    //获取网络接入方式
    ACTION_GET_NETINTYPE,
    // 跳转至消息列表
    TO_MESSAGE_LIST,
    ACTION_SET_DEVICE_INFO,
    // 获取web代码路径
    ACTION_GET_WEB_DEBUG_PATH,
    // 设置web代码路径
    ACTION_SET_WEB_DEBUG_PATH,
    // 分享链接到微信
    ACTION_SHARE_LINK_TO_WECHAT,
    // 分享到微信--邀请入家庭
    ACTION_SHARE_FAMILY_INVITE_TO_WECHAT,
    ACTION_HOME_DATA,
    ACTIVITY_CONTROL_FINISH_iOS,
    // 添加我的设备到系统桌面
    ACTION_SHORTCUT,
    // 到控制设备，但未联网
    ACTION_TO_CONTROL_DEV_OFFLINE,
    BIND_XDL,
    // 设置开屏广告跳过按钮
    ACTION_SET_SPLASH_AD_SKIP,
    ACTION_GETCONTACTS,
    HA_CONTROL,
    ACTION_OPEN_URL,
    GET_VOICE_PERMISSION,
    ACTION_TO_BLACKLIST,
    ACTION_GOTO_HOME_PAGE,
    SET_TV_CONTROL_VISIBLE,
    ACTION_OPEN_SYSTEM_URL,
    SET_AI_MANAGER_VISIBLE,
    GO_BACK_UI_HOME,
    ACTION_EXPORT_LOG,
    ACTION_CALL_UDESK,
    ACTION_UPLOAD_ENTITY_RESOURCE,
    ACTION_QUERY_SYNC_STATUS,
    ACTIVITY_SHOW_NATIVEPICKER,
    ACTION_WEB_CONSOLE,
    ACTION_GET_AIUI_VER,
    ACTION_SWITCH_LOG_MODE,
    ACTION_APP_SETTING,
    ACTION_OPEN_GPS,
    ACTION_PERMISSION_APPLY,
    ACTION_TV_ONE_STEP_CAST_SCREEN,
    // 打开系统无障碍服务界面
    ACTION_OPEN_ACCESSIBILITY,
    ACTION_TV_LOCATION,
    ACTION_GET_TV_DOCUMENT_PERMISSION,
    ACTION_OPEN_TV_DOCUMENT_PERMISSION,
    ACTION_GET_TV_DOCUMENT_LIST,
    ACTION_CAST_DOCUMENT,
    ACTION_AUDIO_RECORD,
    ACTION_SAVE_ALL_DEV_SN,
    // 显示原生toast
    ACTION_SHOW_NATIVE_TOAST,
    ACTION_SHOW_SCAN_TIP,
    // 修改设备昵称
    ACTIVITY_MODIFY_USERNIKENAME,
    // 获取网关的子设备
    ACTIVITY_GET_ALLCHILD_DEV
  }

  /**
   * The operation selected. Both constructors set it, and setAction can change it later.
   */
  ACTION action;

  int va;

  /**
   * Stays null unless the varargs constructor or setFunctions fills it.
   */
  List<Function> functions;

  String recipeID;

  /**
   * Kept separately from deviceID; the two are set and read independently.
   */
  String deviceSn;

  public void setDeviceSn(String sn) {
    this.deviceSn = sn;
  }

  public String getDeviceSn() {
    return deviceSn;
  }

  public String getRecipeID() {
    return this.recipeID;
  }

  public void setRecipeID(String id) {
    this.recipeID = id;
  }

  /**
   * A call with only an action resolves to this constructor rather than the varargs one, because
   * Java prefers a non-varargs match. As a result, functions stays null here instead of becoming
   * an empty list.
   */
  public WebInvokeNative(ACTION action) {
    this.action = action;
  }

  public void setAction(ACTION action) {
    this.action = action;
  }

  String deviceID;

  public String getDeviceID() {
    return deviceID;
  }

  public void setDeviceID(String deviceID) {
    this.deviceID = deviceID;
  }


  public ACTION getAction() {

    return action;
  }

  /**
   * One or more Function arguments are copied in order into a new list sized to their count.
   * Passing an explicit null array skips the copy and leaves functions null.
   */
  public WebInvokeNative(ACTION action, Function... tfuncti) {
    this.action = action;
    if (tfuncti != null) {
      functions = new ArrayList<Function>(tfuncti.length);
      Collections.addAll(functions, tfuncti);
    }
  }


  /**
   * Stores the given reference directly, replacing any list the constructor built.
   */
  public void setFunctions(List<Function> list) {
    functions = list;
  }

  /**
   * Returns the stored list itself, or null, so changes the caller makes to it show in this
   * object.
   */
  public List<Function> getFunctions() {
    return functions;
  }

  /**
   * Independent of functions; only setData fills it.
   */
  private List<ConfigureInfo> data;

  public void setData(List<ConfigureInfo> data) {
    this.data = data;
  }

  private String is_send;

  private int smt_id;

  public List<ConfigureInfo> getData() {
    return data;
  }

  public int getVa() {
    return va;
  }

  public void setVa(int va) {
    this.va = va;
  }

}
