/*
 * Integer codes naming the kind of request a result model stems from, stored in
 * ModelBase.mModelType; every value from 0 to 49 is used exactly once.
 */
package com.pelmevia.device.ac.data.deviceupgrade;

public class ModelType {

    /**
     * ModelBase starts with this value, so a model still holding 0 has not been tagged with a
     * request kind.
     */
    public static final int InvalidModel = 0;
    public static final int LoginModel = 1;
    /**
     * Declared out of numeric order: these bind codes are 23 and 24 but sit right after 1.
     */
    public static final int BindWithGroup = 23;
    public static final int BindWithoutGroup = 24;
    public static final int FetchCheckCode = 2; //获取验证码
    public static final int Register = 3; //注册
    public static final int TcpLogin = 4; //TCP登录
    //公共常规测试
    public static final int CommonOperation = 5;
    public static final int GetBindDevice = 6; //获取已绑定的设备
    public static final int ModifyUserinfo = 7; //修改用户信息
    public static final int ModifyPassword = 8; //修改密码
    public static final int QueryAllGroupInfo = 9; //查询所有群组响应
    public static final int CommonUserOperation = 10;  //通用服务器操作
    /**
     * SoftwareUpdate 11, Update_software 41 and Device_Update 44 are separate codes, so a check
     * against one does not match the others.
     */
    public static final int SoftwareUpdate = 11; //软件更新
    public static final int UpdateFoodList = 12; //更新食材
    public static final int RemoveFood = 13; //移除 食材
    public static final int AddFood = 14; //添加 食材
    public static final int UpdateFood = 15; //更新 食材
    public static final int DelFault = 16; //删除 故障
    public static final int BindGroupMove = 17; //绑定群以及群移动
    public static final int GroupUpdate = 18; //群更新
    public static final int GroupCreate = 19;//创建群
    public static final int UnbindDevice = 20; //解绑设备
    public static final int DevManageUpdate = 21; //设备管理更新
    public static final int BindDevice = 22; //绑定设备
    /**
     * 26 is declared before GroupMove's 25, so code must compare these constants by value, not by
     * where they appear.
     */
    public static final int GET_BASE_INFO = 26; //获取设备基本信息
    public static final int GroupMove = 25; //群移动
    public static final int SET_AIR_INFO = 27;//设置设备信息
    public static final int QUERY_PM25 = 28; //查询PM2.5
    public static final int GET_AIR_INFO = 29;// 获取设备信息
    public static final int GPS = 30;
    public static final int GET_FAULT_MSG = 31;
    public static final int GET_SMART_TIP_MSG = 32;
    public static final int DelFaultMsg = 33;
    public static final int DelRemindMsg = 34;
    public static final int MODIFYNAME = 35;
    public static final int UPDATEACNAME = 36;
    public static final int SAVEGPS = 37;
    public static final int REMOTEDEVOFFLINE = 38;
    public static final int UPLOAD_ORDER_TO_ALI_SERVER = 39;
    public static final int Getnet_SwitchUrl = 40;
    public static final int Update_software = 41;
    public static final int Down_Information = 42;
    public static final int Msg_Report = 43;
    public static final int Device_Update = 44;
    public static final int updateDate = 45;
    public static final int FeekBack = 46;
    public static final int getDate = 47;
    public static final int sendNoticeWay = 48;
    /**
     * Highest code in use; a new kind would take 50 to keep values unique.
     */
    public static final int getNoticeWay = 49;
}
