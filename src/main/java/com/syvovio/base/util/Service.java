/*
 * Holds the HTTP base addresses and endpoint URLs the app calls, as string fields set once when
 * the class loads. Two flags, mIsRelease and mIsDevelop, choose between release, development and
 * test hosts through nested conditionals. While mIsRelease is true, every such choice takes its
 * release branch. Most endpoints concatenate a shared base (APP_SERVER_NEW, APP_SERVER_BASE,
 * APP_SERVER, APP_DEVICE_SERVER_BASE or CHANG_HONG_SERVE) with a path, so editing a base moves
 * every endpoint built on it. A few entries are bare paths, host names or a port that callers
 * combine themselves.
 */
package com.syvovio.base.util;

public class Service {
    /**
     * Test host. Most three-way choices fall back to it only when both flags are false.
     */
    private static final String APP_SERVER_TEST = "https://test-envsplit.homecloud.example/";
    private static final String APP_SERVER_PRO = "https://superapp.homecloud.example/";
    private static final String APP_SERVER_GATEWAY_PRO = "https://gateway.homecloud.example/";

    private static final String APP_SERVER_GATEWAY_TEST = "https://tgateway.homecloud.example/";

    private static final String APP_SERVER_DEV = "https://dev-envsplit.homecloud.example/";
    /**
     * Read only inside the non-release branch of a conditional, where it picks the development
     * host over the test host. With mIsRelease true, its value has no effect on any field.
     */
    public static final boolean mIsDevelop = false;
    /**
     * Master switch. Both flags are compile-time constants, so every final field derived from them
     * is a constant expression that Java copies into each class reading it. Changing a flag
     * therefore needs those readers recompiled too, not just this class.
     */
    public static final boolean mIsRelease = true;
    /**
     * Chooses the gateway host by mIsRelease alone. The user-center, push, shadow, log and
     * statistics endpoints below all start from it.
     */
    public static final String CHANG_HONG_SERVE = mIsRelease ? APP_SERVER_GATEWAY_PRO : APP_SERVER_GATEWAY_TEST;
    /**
     * Only two outcomes: the release host when mIsRelease is true, otherwise the gateway test
     * host. mIsDevelop is not consulted, so endpoints built only on this field never point at the
     * development host.
     */
    public static final String APP_SERVER_NEW = mIsRelease ? APP_SERVER_PRO : APP_SERVER_GATEWAY_TEST;

    /**
     * Resolves to APP_SERVER_NEW followed by "security/saserver/". With the current flags that is
     * the release host plus that path. The family, room, device-category and feedback endpoints
     * append to it.
     */
    public static final String APP_SERVER_BASE = APP_SERVER_NEW + "security/saserver/";

    /**
     * Built exactly like APP_SERVER_BASE, so the two strings are equal.
     */
    public static final String LIGHT_APP_SERVER_BASE = APP_SERVER_NEW + "security/saserver/";

    /**
     * In release this is a full literal ending in the saserver path. The development and test
     * branches yield only a bare host, so a caller appending a path gets a different path layout
     * per environment.
     */
    public static final String APP_SERVER_BASE_NO_SECURITY =
            mIsRelease ? "https://superapp.homecloud.example//saserver/" : (mIsDevelop
                    ? APP_SERVER_DEV : APP_SERVER_TEST);

    /**
     * Not final, so it is neither inlined into readers nor fixed. Any code may reassign it at
     * runtime, and later reads see the new value.
     */
    public static String SEARCH_DELETED_DEVICE = APP_SERVER_NEW
            + "security/saserver/dev/queryDeleteDeviceList";

    /**
     * The release branch here uses plain http on port 8080, unlike the https bases above.
     */
    public static final String APP_SERVER_1 =
            mIsRelease ? "http://envsplit.homecloud.example:8080/saserver/api/" : (mIsDevelop
                    ? APP_SERVER_DEV : APP_SERVER_TEST);

    public static final String AVATAR_SERVER = "http://avatar.usercloud.example/";

    public static final String APP_SERVER_ENCRYPTION = "/saserver/api/";

    /**
     * The release value is a literal. GET_TV_LIST_BY_CID and GET_DEVICEINFO_BY_SN append
     * "devModel/..." paths to it, so its trailing slash matters.
     */
    public static final String APP_SERVER =
            mIsRelease ? "https://superapp.homecloud.example/security/saserver/api/" : (mIsDevelop
                    ? APP_SERVER_DEV : APP_SERVER_TEST + ":80" + APP_SERVER_ENCRYPTION);

    public static final String APP_SERVER_NO_SECURITY =
            mIsRelease ? "https://superapp.homecloud.example//saserver/api/" : (mIsDevelop
                    ? APP_SERVER_DEV : APP_SERVER_TEST);

    /**
     * Two-way choice on mIsRelease only. Binding, unbinding, device-list, nickname and fault
     * endpoints append "device/..." or "user/..." paths to it.
     */
    public static final String APP_DEVICE_SERVER_BASE =
            mIsRelease ? "https://dcenter.homecloud.example/security/cdc-whitegoods/" : APP_SERVER_TEST;


    /**
     * Switches between two external hosts by mIsRelease alone. Neither branch ends in a slash, so
     * callers must add one before a path.
     */
    public static final String MEISHI_CHINA = mIsRelease ? "https://data.meishichina.com/openapi"
            : "https://recipe-test.example/recipe";
    public static final String GET_START_PAGE =
            APP_SERVER_BASE
                    + "ewc2getpage/getNormalStartpage/v1"; //获取首页信息

    public static final String GET_TV_LIST_BY_CID = APP_SERVER + "devModel/sn/tv";

    public static final String GET_DEVICE_IS_ONLINE =
            APP_DEVICE_SERVER_BASE + "device/isActive";

    public static final String DEVICE_SERVER = "https://ac.homecloud.example/chiqicebox/api/";

    /**
     * Each branch spells out its own full path rather than sharing a base. The development branch
     * appends "saserver/api/app/getCode", while the test branch appends "api/app/getCode".
     */
    public static final String GET_CODE = mIsRelease ? "https://superapp.homecloud.example/saserver/api/app/getCode"
            : (mIsDevelop ? APP_SERVER_DEV + "saserver/api/app/getCode" : APP_SERVER_TEST + "api/app/getCode");

    /**
     * Three-way choice in which each branch appends the same "gateway/install/api/" path to a
     * different host.
     */
    public static final String GATEWAY_SERVER =
            mIsRelease ? "https://gateway.homecloud.example/gateway/install/api/"
                    : (mIsDevelop ? APP_SERVER_DEV + "gateway/install/api/"
                            : APP_SERVER_GATEWAY_TEST + "gateway/install/api/");

    public static final String DEFAULT_ROOM_LIST = APP_SERVER_BASE + "family/defaultRoomList";//获取默认房间列表

    public static final String QUERY_DEV_RECOROOM = APP_SERVER_BASE + "family/queryDevRecoRoom";//查询设备推荐房间

    public static final String LIGHTFAMILY_ROOM_ADDROOM = APP_SERVER_BASE + "family/room/addroom";//新建房间

    public static final String FAMILY_INVITE = APP_SERVER_BASE + "family/updateAgreeFamily";//接收邀请

    public static final String BIND_FAMILY = APP_SERVER_BASE + "family/addBind";//扫码绑定家庭

    public static final String MOVE_ROOM = APP_SERVER_BASE + "dev/move"; //转移房间

    public static final String RENAME_DEV = APP_SERVER_BASE + "dev/rename";

    public static final String RENAME_AND_MOVE = APP_SERVER_BASE + "dev/renameAndmove"; //修改设备名字和修改房间

    /**
     * Each message endpoint from here on holds a complete URL per environment, and the non-release
     * branches use differing ports per endpoint. Moving a host means editing every one of these
     * fields separately.
     */
    public static final String DELETE_SELECTED_MESSAGE = mIsRelease ? "https://pd.homecloud.example/chiq3icebox/leavemsg/delMsgByIds"
            : (mIsDevelop ? "http://dev-pd.homebrand.example/chiq3icebox/leavemsg/delMsgByIds"
            : "http://envsplit.homebrand.example:8086/chiq3icebox/leavemsg/delMsgByIds");

    public static final String GET_ALL_MESSAGE = mIsRelease ? "https://pd.homecloud.example/chiq3icebox/leavemsg/getMsgs"
            : (mIsDevelop ? "http://dev-pd.homebrand.example/chiq3icebox/leavemsg/getMsgs"
            : "http://envsplit.homebrand.example:8083/chiq3icebox/leavemsg/getMsgs");

    public static final String GET_NEW_MESSAGE = mIsRelease ? "https://pd.homecloud.example/chiq3icebox/leavemsg/getNewMsgs"
            : (mIsDevelop ? "http://dev-pd.homebrand.example/chiq3icebox/leavemsg/getNewMsgs"
            : "http://envsplit.homebrand.example:8083/chiq3icebox/leavemsg/getNewMsgs");

    public static final String IMAGE_UPLOAD_SERVER = mIsRelease ? "https://pd.homecloud.example/chiq3icebox/youngIceBox/upLoadFiles"
            : (mIsDevelop ? "http://dev-pd.homebrand.example/chiq3icebox/youngIceBox/upLoadFiles"
            : "http://envsplit.homebrand.example:8080/chiq3icebox/youngIceBox/upLoadFiles");

    public static final String UPLOAD_FILE_SERVICE = mIsRelease ? "https://pd.homecloud.example/chiq3icebox/leavemsg/sendMsgToDev"
            : (mIsDevelop ? "http://dev-pd.homebrand.example/chiq3icebox/leavemsg/sendMsgToDev"
            : "http://envsplit.homebrand.example:8079/chiq3icebox/leavemsg/sendMsgToDev");

    public static final String GET_MESSAGE_BY_ID = mIsRelease ? "https://pd.homecloud.example/chiq3icebox/leavemsg/getNewMsgs/v2"
            : (mIsDevelop ? "http://dev-pd.homebrand.example:80/chiq3icebox/leavemsg/getNewMsgs/v2"
            : "http://dev-pd.homebrand.example:80/chiq3icebox/leavemsg/getNewMsgs/v2");

    /**
     * The release branch equals APP_SERVER_BASE plus "ewc2/btDev/BtDevSaveOrUpdate", since
     * APP_SERVER_BASE is APP_SERVER_NEW plus "security/saserver/".
     */
    public static final String BIND_BLUETOOTH_DEV = mIsRelease ? APP_SERVER_NEW + "security/saserver/ewc2/btDev/BtDevSaveOrUpdate"
            : (mIsDevelop ? APP_SERVER_DEV + "security/saserver/ewc2/btDev/BtDevSaveOrUpdate"
            : APP_SERVER_TEST + "security/saserver/ewc2/btDev/BtDevSaveOrUpdate");

    public static final String BTDEV_BATCHADD = APP_SERVER_BASE + "ewc2/btDev/batchAdd";

    public static final String GET_BLUETOOTH_UI = mIsRelease ? APP_SERVER_NEW + "security/saserver/ewc2/uipackage/detailPlus"
            : (mIsDevelop ? APP_SERVER_DEV + "security/saserver/ewc2/uipackage/detailPlus"
            : APP_SERVER_TEST + "security/saserver/ewc2/uipackage/detailPlus");

    /**
     * Not wrapped in a flag check. It still follows the environment through APP_SERVER_NEW, and so
     * only through mIsRelease.
     */
    public static final String GET_BLUETOOTH_DEVICES = APP_SERVER_NEW + "security/saserver/ewc2/btDevType/typelist";

    public static final String GET_BLUETOOTH_DETAIL = APP_SERVER_NEW + "security/saserver/ewc2/btDevType/btDevTypeDetail";

    public static final String GET_QR_CODE = mIsRelease ? APP_SERVER_NEW + "security/saserver/ewc2/btDevType/qrcode"
            : (mIsDevelop ? APP_SERVER_DEV + "security/saserver/ewc2/btDevType/qrcode"
            : APP_SERVER_TEST + "security/saserver/ewc2/btDevType/qrcode");

    /**
     * Non-final like SEARCH_DELETED_DEVICE, so it is read at runtime rather than inlined and can
     * be reassigned.
     */
    public static String GET_PHONE_TYPE_LIST = APP_SERVER_NEW + "gateway/tv/api/PhoneType/getPhoneTypeList";

    public static String DEVICE_ACTIVE = APP_SERVER_NEW + "cdc-whitegoods/device/active";

    public static final String TV_QUERY_IS_BIND = mIsRelease ? "https://voice.homecloud.example/ml-auth/newApp/queryTvIsBindByMac"
            : (mIsDevelop ? "http://dev-voice.homebrand.example/ml-auth/newApp/queryTvIsBindByMac" : "http://test-voice.homebrand.example/ml-auth/newApp/queryTvIsBindByMac");

    public static final String TV_BIND = mIsRelease ? "https://voice.homecloud.example/ml-auth/hdDeviceBindByApp"
            : (mIsDevelop ? "http://dev-voice.homebrand.example/ml-auth/hdDeviceBindByApp"
            : "http://test-voice.homebrand.example/ml-auth/hdDeviceBindByApp");


    /**
     * This article and banner group writes the "security/saserver/" prefix out by hand, while
     * FIND_PICK_ARTICLE gets it through APP_SERVER_BASE. Both forms produce the same leading
     * string.
     */
    public static final String ADDBANNERCLICK = APP_SERVER_NEW + "security/saserver/consbanner/addBannerClick/v1";
    public static final String FINDARTICLEBYID = APP_SERVER_NEW + "security/saserver/article/findArticleById";
    public static final String FIND_PICK_ARTICLE = APP_SERVER_BASE + "article/findRecommendArticles";
    public static final String ADDORCANCLEOCCOLLECTION = APP_SERVER_NEW + "security/saserver/collection/addOrCancleOcCollection/v1";
    public static final String UPDATEARTICLE4LIKES = APP_SERVER_NEW + "security/saserver/article/updateArticle4Likes";
    public static final String UPDATEARTICLE4VIEW = APP_SERVER_NEW + "security/saserver/article/updateArticle4View";
    public static final String FINDARTICLES = APP_SERVER_NEW + "security/saserver//findAndNice/getArticles/v1";
    public static final String GETBANNERLISTBYGROUP = APP_SERVER_NEW + "security/saserver/consbanner/getBannerList/v1";


    //密钥库
    public static String SAVE_KYD_NET = APP_SERVER_NEW + "gateway/elecard/fromKyd/postSetNet";
    public static String KEY_SAVE_OR_UPDATE = APP_SERVER_NEW + "saserver/safe/saveOrUpdate";
    /**
     * Built on APP_SERVER_NEW, so it follows mIsRelease but never mIsDevelop.
     */
    public static final String GET_USER_TOKEN = APP_SERVER_NEW + "security/saserver/api/userCenter/getToken";//获取user-token
    public static final String GET_DEV_AUTH_TOKEN = APP_SERVER_NEW + "security/saserver//api/cuc/userSystem/getDeviceAuthToken";
    /**
     * From here, endpoints on CHANG_HONG_SERVE go to the gateway host, while those on
     * APP_SERVER_NEW go to the app host. Swapping the base of one of them changes which server
     * receives the call.
     */
    public static final String MQTT_CHECKLOGIN_URL = CHANG_HONG_SERVE + "gateway/user/sdk/checkLogin";
    public static String SUPPORT_TV_CODE = CHANG_HONG_SERVE + "gateway/elecard/devHdMaterial/getTvModels";
    public static final String GET_QR_LOCAION = APP_SERVER_NEW + "security/saserver/newNetwork/queryEwm";
    public static String SAVE_CHANNEL_DOWNLOAD = CHANG_HONG_SERVE + "gateway/operation/api/channel/save";
    public static final String PUSH_MQTT_BY_CID = CHANG_HONG_SERVE + "gateway/pushmsg/api/msg/pushMqttByCid";

    public static final String GET_KYD_ACTIVE = APP_SERVER_NEW + "gateway/kydjoin/kyd/active/isActiveByDeviceId";

    public static final String GET_MSG_RECORD_List_By_Group = APP_SERVER_NEW + "security/saserver/sendMsgRecord/getMsgRecordListByGroup/v2";

    public static final String SHADOW_SERVER = CHANG_HONG_SERVE + "gateway/iot/shadow/request";

    public static final String PUSH_MESSAGE = APP_SERVER_NEW + "security/saserver/sendMsgRecord/pushMsg";

    public static final String SAVE_PUSH_MSG = APP_SERVER_NEW + "security/saserver/sendMsgRecord/savePushMsg/v2";

    public static final String GET_SYS_MESSAGE_SWITCH = APP_SERVER_NEW + "security/saserver/sendMsgRecord/getSendMsgReceiveSet";

    public static final String UPLOAD_LOG_URL = CHANG_HONG_SERVE + "gateway/tools/appUserLog/txtUpload";

    public static final String SAVE_LOG = CHANG_HONG_SERVE + "gateway/appnetwork/api/appNetworkData/reportData";

    public static final String SAVE_USER = CHANG_HONG_SERVE + "gateway/appnetwork/api/userStats/report";

    /**
     * A relative path with no host. A caller must prefix a base ending in a slash before using it.
     */
    public static final String GET_DEV_UI_BY_SN = "ui/latestDeviceUi";

    public static final String GET_DEVICEINFO_BY_SN = APP_SERVER + "devModel/sn/newApp";


    public static final String USER_CENTER_API =
            CHANG_HONG_SERVE + "gateway/user/api/newUserCenter/";
    /**
     * Starts with a slash and equals the path part of USER_CENTER_API plus "sendUserCenterCode".
     * For example, that concatenation gives the gateway host followed by
     * "gateway/user/api/newUserCenter/sendUserCenterCode", and this constant is that same path
     * with a leading slash.
     */
    public static final String USER_CENTER_GET_SMS_PATH =
            "/gateway/user/api/newUserCenter/sendUserCenterCode";

    public static final String GET_ZKXDL_DEVS =
            CHANG_HONG_SERVE + "gateway/cat/api/devInfo/check";
    /**
     * Host name only, with no scheme or port, unlike MQTT_SERVICE_ADDRESS on the next line, which
     * is a full http base ending in a slash.
     */
    public static final String MQTT_SERVER_ADDRESS = "mqtt.homecloud.example";
    public static final String MQTT_SERVICE_ADDRESS = "http://dcenter.homecloud.example:8080/cdc-whitegoods/";
    public static final String UPGRADE_URL =
            APP_SERVER_NEW + "security/saserver/clientservice/installPackage";//更新接口
    public static final String UPDATE_ZKXDL_STATUS =
            CHANG_HONG_SERVE + "gateway/cat/api/preBind/changeStatus";

    /**
     * APP_DEVICE_SERVER_BASE already ends in a slash, so the appended path needs none.
     */
    public static final String BIND_DEVICE =
            APP_DEVICE_SERVER_BASE + "user/newbind/newApp"; //绑定设备

    public static final String BIND_BEAUTYBOX =
            APP_SERVER_NEW + "security/saserver/coldWarmBox/bind"; //绑定设备

    public static final String UNBIND_DEVICE =
            APP_DEVICE_SERVER_BASE + "user/newUnbind"; //解除绑定

    public static final String GET_DEVICE_LIST =
            APP_DEVICE_SERVER_BASE + "user/querylist"; //家庭设备列表

    public static final String SERVER_BASE = "ac.homecloud.example";
    public static final String XMPP_SERVER_ADDRESS = "wgg.homebrand.example";
    public static final String XMPP_SEVICE_NAME = "tt.example";
    /**
     * The port is kept as a String, not an int.
     */
    public static final String XMPP_SERVER_PORT = "5222";
    /**
     * Unlike the other DEVICE_SERVER_* fields, this one has no trailing slash, so callers must add
     * one before a path.
     */
    public static final String DEVICE_SERVER_BASE = "https://" + SERVER_BASE;
    public static final String DEVICE_SERVER_WP = "https://" + SERVER_BASE + "/waterclean/";
    public static final String DEVICE_SERVER_HEATER = "https://" + SERVER_BASE + "/water/";
    /**
     * Non-final, and set to the same value as DEVICE_SERVER_2. The two can diverge only if code
     * reassigns one of them at runtime.
     */
    public static String DEVICE_SERVER_1 = "http://ac.homecloud.example:8080/superappback/";
    public static String DEVICE_SERVER_2 = "http://ac.homecloud.example:8080/superappback/";

    //家电API URL
    public static final String WEATHER_URL = "http://airapp.homebrand.example:8080/";//气象信息
    public static final String DEVICE_SERVER_SMARTCOOKER =
            "https://" + SERVER_BASE + "/ventservice/";
    public static final String DEVICE_SERVER_AC = "https://" + SERVER_BASE + "/hookservice/api/";
    /**
     * Written as a full literal rather than built from APP_SERVER_BASE, so it stays on the release
     * host whatever the flags are.
     */
    public static final String DEVICE_REMOVE_ROOM =
            "https://superapp.homecloud.example/security/saserver/family/device/changeroom";

    /**
     * 刷新家庭设备列表
     */
    public static final String GET_FAMILY_ALLDEV =
            "https://superapp.homecloud.example/security/saserver/ewc2/family/getAllDev";
    /**
     * 更新家庭
     */
    public static final String UPDATE_FAMILY =
            APP_SERVER_BASE + "family/updateFamily"; //家庭名字保存
    public static final String LIGHTFAMILY_ROOM_GETROOMLIST =
            APP_SERVER_BASE + "family/room/getroomlist"; //获取房间列表
    /**
     * 获取家庭列表
     */
    public static final String GET_FAMILY_LIST =
            APP_SERVER_BASE + "family/queryFamilyList";

    /**
     * Fixed host plus path with no trailing slash and no flag check.
     */
    public static final String FRIDGE_QINGNIAN = "https://pd.homecloud.example/chiq3icebox";

    public static final String GET_RESET_INFO =
            APP_SERVER_BASE + "ewc2/btDevType/cueIconAndMsg";

    public static final String GET_REASON_FOR_NETWORK =
            APP_SERVER_BASE + "newNetwork/queryText";
    public static final String ASK_FOR_HELP_NETWORK =
            APP_SERVER_BASE + "newNetwork/saveHelpInfo";
    public static final String GET_BARCODE_IMG_URL =
            APP_SERVER_BASE + "newNetwork/queryPic";
    public static final String FIND_CATE_LIST =
            APP_SERVER_BASE + "devCate/findCateNewAppList";
    public static final String SEARCH_DEV_CATEBY =
            APP_SERVER_BASE + "devCate/searchDevCateByNameNewApp";

    /**
     * Ends with a slash so a further segment can be appended. USER_SERVER on the next line already
     * names a complete action path.
     */
    public static final String SMS_SERVER = APP_SERVER_BASE + "cuc/userSystem/";

    public static final String USER_SERVER = APP_SERVER_BASE + "cuc/user_v3/action";

    public static final String NFC_FOOD_SPACE_URL = "http://rdincome.homecloud.example/NfcFoodSpace/#/FoodSpace";

    /**
     * Plain http to a fixed numeric address and port, independent of both flags.
     */
    public static final String VOICE_LIST_SERVER =
            "http://203.0.113.1:8082/CHVoiceController";

    public static final String Protocol_SERVER =
            "https://apppic.homecloud.example/brand/";

    public static final String PROBLEM_FEEDBACK =
            APP_SERVER_BASE + "customermanage/advicemanage/addadvice";

    /**
     * Already carries a query string, so callers adding parameters must join them with "&", not
     * "?".
     */
    public static final String ADD_DEV_SCAN_NO_RESULT =
            APP_SERVER_BASE + "customermanage/commonquestion/getdetail?appType=20&id=210";

    public static final String ADD_DEV_QR_URL =
            APP_SERVER_BASE + "customermanage/commonquestion/getquestionlist";

    /**
     * Like the other "user/..." endpoints here, it follows APP_DEVICE_SERVER_BASE, and so only
     * mIsRelease.
     */
    public static final String GET_NICK_NAME =
            APP_DEVICE_SERVER_BASE + "user/getnickname";//获取绑定 和 解除绑定设备后 的昵称

    public static final String GET_SEC_CODE =
            APP_DEVICE_SERVER_BASE + "user/safe/getValue";//获取安全码

    public static final String GET_INVITE_CODE =
            APP_DEVICE_SERVER_BASE + "user/getinvitcode";//获取邀请码

    public static final String MODIFY_DEVICE_NAME =
            APP_DEVICE_SERVER_BASE + "user/modifydevicenickname"; //修改设备名字

    public static final String GET_FAULT_LIST =
            APP_DEVICE_SERVER_BASE + "user/getfaults"; //获取故障列表

    /**
     * Versioned path under APP_SERVER_BASE, like GET_START_PAGE.
     */
    public static final String GET_DOWNLOAD_LIST =
            APP_SERVER_BASE + "consgetdownloadlist/getdownloadlist/v1"; //获取下载列表

    /**
     * A relative path. Appended to APP_SERVER, it gives exactly the string held in
     * GET_DEVICEINFO_BY_SN, because that field is APP_SERVER plus "devModel/sn/newApp".
     */
    public static final String GET_DEV_INFO_BY_SN = "devModel/sn/newApp";
}
