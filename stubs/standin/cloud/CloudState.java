/* Stand-in for the cloud's data: the small in-memory state (users, families, rooms, devices, bindings, UI
   packages, articles, texts, voice command lists, SMS codes, app release, splash ad, app codes, weather, message
   push settings, sleep music, provisioning reports, clock) that the cloud stand-in's routes read and change.
   Seeded with one user and family, a few devices (and devices of the catalogue's models waiting to be added, one for
   each way the app pairs), a splash ad and the app codes; tests add or change what they need.
   The static hooks stand for the services the user centre asks and a test or the start command plays: the phone's
   SMS inbox (lastSmsCode), WeChat's authorization (wechatCode) and GeTui's one-key check (oneKeyToken). */
package standin.cloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every lookup and mutating helper here is synchronized on the instance, and routes that read the
 * public maps directly take the same lock with synchronized (call.state), so any new access to
 * these maps has to hold it too. The hook maps are static concurrent maps, so SMS codes, WeChat
 * codes and one-key tokens are shared by every CloudState instance, not reset with a new one. The
 * maps are insertion-ordered, so scans such as userByPhone and deviceOfModel return the earliest
 * added match.
 */
public class CloudState {

    public static class User {
        public String cid;
        public String phone;
        public String userName;
        public String iconURL = "";
        /** long-lived login token, sent as the "token" header and in user-centre bodies */
        public String token;
        /** access token and refresh secret of the user centre */
        public String secat;
        public String secrt;
        public long seExpireTime;
        /** null until set by register or resetPassword */
        public String password;
        public String nickName;
        /** period code the app keeps for the next auto-login after an SMS, one-key or WeChat login */
        public String periodToken;
        /** device-centre token (MQTT login) */
        public String deviceToken;
        /** WeChat account bound to this user, null while none is */
        public String openId;
    }

    public static class Family {
        public int familyId;
        public String name;
        public String ownerCid;
        public final List<Room> rooms = new ArrayList<>();
    }

    public static class Room {
        public int roomId;
        public String roomName;
        public int roomType;
    }

    /** A device the cloud knows: its model data, and its binding once bound. */
    public static class Device {
        public String sn;
        public String name;
        public String dmCode;
        public String dmName;
        public String dyCode;
        public String dyName;
        public String dyBigCode;
        /** the key of its control page's UI package, its category's unless set */
        public String uiKey;
        public String netModeCode;
        public String hotspot;
        public boolean online = true;
        public String secret;
        /** binding: owner cid and family, null/0 while unbound */
        public String cid;
        public int familyId;
        public int roomId;
        public String shareCode;
        /** 3 for a single-BLE device (paired and bound over BLE), else 0 */
        public int deviceType;
        /** its id in the family (dev/rename, dev/move); an indoor unit of a multi-split AC also has oduSn */
        public int devId;
        public String oduSn;
        /**
         * the model's pairing: is_new_network "1" for the new pairing, whose net mode then picks soft-AP (sof, sof2,
         * sof3, newac) or one-key multicast (kl...), "0" for BLE-assisted pairing; configNetworkSeq, what the reset
         * page looks for: "1" the device's hotspot, "3" its BLE advert, "2" both
         */
        public String isNewNetwork = "0";
        public String configNetworkSeq = "3";
        /** the model's category as the pairing pages name it, e.g. 冰箱 */
        public String dyBigName;
        /** the model's reset picture (or .svga animation) and text, plain and as HTML ("" for none) */
        public String resetUrl;
        public String resetInfo;
        public String resetHtml = "";
        /** when it was added to its family, "yyyy-MM-dd HH:mm:ss" */
        public String addTime;
        /** a TV's Wi-Fi MAC, as the TV voice service looks it up */
        public String mac;
    }

    public static class UiPackage {
        public String key;
        public String url;
        public String md5;
        /** the package's files: path in the zip -> content */
        public final Map<String, String> files = new LinkedHashMap<>();
    }

    public static class Article {
        public String id;
        public String title;
        public String content;
        public int views;
    }

    /** The newest app release the update check offers. */
    public static class AppRelease {
        public int versionCode;
        public String versionName;
        public String fileSize;
        public String content;
        public String url;
        /** "1" optional, anything else forced */
        public String upgradeType;
    }

    /** The ad the splash shows at the next start. */
    public static class StartPage {
        public String picAddr;
        public String picLink;
        /** seconds */
        public int displaytime;
        /** 0: the countdown cannot be skipped */
        public int skip;
    }

    /** One of the app's configuration codes (getCode): pairing times, or the help for a pairing error's last two digits. */
    public static class AppCode {
        public int id;
        public String code;
        public String type;
        public String content;
        public String htmlContent;
    }

    /** A city's weather as the weather service reports it. */
    public static class Weather {
        public String weather;
        public String hum;
        public String realTimeTemp;
        public String windDirection;
        public double windSpeed;
        public String pm25;
        public String level;
    }

    /** A kind of message a device's owner can have pushed to him (sendMsg configList), on by default. */
    public static class MsgKind {
        public int smtId;
        public String smtCode;
        public String smtName;
    }

    /** A track of the sleep music list. */
    public static class Music {
        public String name;
        public String url;
    }

    /** ms added to this machine's clock: what the cloud's clock reads */
    public volatile long clockOffset;

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<Integer, Family> families = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final Map<String, UiPackage> uiPackages = new LinkedHashMap<>();
    public final Map<String, Article> articles = new LinkedHashMap<>();
    /** texts by type (e.g. newNetwork/queryText textType) */
    public final Map<String, String> texts = new LinkedHashMap<>();
    /** voice command lists by action, e.g. "/airconlist" */
    public final Map<String, List<String>> voiceLists = new LinkedHashMap<>();
    /** device model banners (binding guide pictures) by model code */
    public final Map<String, List<String>> banners = new LinkedHashMap<>();
    /** the last SMS code sent to each phone */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** weather by city name */
    public final Map<String, Weather> weather = new LinkedHashMap<>();
    /** the kinds of pushed message a device offers, and each user's choice per device: "cid/sn" -> smtId -> "0"/"1" */
    public final List<MsgKind> msgKinds = new ArrayList<>();
    public final Map<String, Map<Integer, String>> msgSettings = new LinkedHashMap<>();
    /** the sleep music list */
    public final List<Music> music = new ArrayList<>();
    /** the provisioning statistics the app reported (appNetworkData/reportData bodies), oldest first */
    public final List<String> inNetReports = new ArrayList<>();
    /** devices deleted from each family, by familyId (dev/queryDeleteDeviceList) */
    public final Map<Integer, List<Device>> deletedDevices = new LinkedHashMap<>();
    /** the Android app's newest release, null while none is published */
    public AppRelease appRelease;
    /** the splash ad, null while none is on */
    public StartPage startPage;
    /** the app's configuration codes by code */
    public final Map<String, AppCode> appCodes = new LinkedHashMap<>();

    /** phone -> last SMS code delivered to it */
    private static final Map<String, String> SMS_INBOX = new ConcurrentHashMap<>();
    /** WeChat authorization code -> openId, each code good for one use */
    private static final Map<String, String> WECHAT_CODES = new ConcurrentHashMap<>();
    /** one-key login token -> the phone number the operator verified, each token good for one use */
    private static final Map<String, String> ONE_KEY_TOKENS = new ConcurrentHashMap<>();

    public CloudState() {
        User user = addUser("10001", "13800000001", "示例用户");
        Family family = new Family();
        family.familyId = 1;
        family.name = "我的家";
        family.ownerCid = user.cid;
        family.rooms.add(room(1, "客厅", 1));
        family.rooms.add(room(2, "卧室", 2));
        families.put(family.familyId, family);

        addDevice("AC01KFR35GW0000000000001", "KFR-35GW", "挂式空调", "AC", "空调", "AIRCONDITION", "kl1");
        addDevice("FR01BCD5080000000000001X", "BCD-508", "十字门冰箱", "FRIDGE", "冰箱", "FRIDGE", "sof1");
        addDevice("WP01RO500000000000000001", "RO-500", "净水器", "WATER", "净水器", "WATERPURIFIER", "sof1");
        addDevice("SC01CXW20000000000000001", "CXW-200", "油烟机", "HOOD", "烟机", "SMARTCOOKER", "sof1");
        // devices waiting to be added, one for each way the app pairs (the control pad and the multi-split air
        // conditioner are online and bound directly); the sn holds the model's material code at 3..9, by which a model
        // picked by hand is looked up and its devices are found
        waiting("FR01000501000000000000A1", "BCD-508", "十字门冰箱", "FRIDGE", "冰箱", "FRIDGE", "sof", "1", "1")
                .resetInfo = "长按冰箱显示屏上的“Wi-Fi”键5秒，听到提示音后松开";
        waiting("AC08005439000000000000A1", "KFR-35GW", "挂式空调", "AC", "空调", "AIRCONDITION", "kl2", "1", "3")
                .resetInfo = "用遥控器对准空调连按“睡眠”键8次，听到“嘀”声后松开";
        waiting("AC08005501000000000000A1", "KFR-26GW", "挂式空调", "AC", "空调", "AIRCONDITION", "sof1", "0", "3");
        Device humidifier = waiting("JS08007001000000000000A1", "JSQ-01", "蓝牙加湿器", "HUMIDIFIER", "加湿器", "HUMIDIFIER",
                "ble1", "0", "3");
        humidifier.deviceType = 3;
        humidifier.resetInfo = "长按开关键5秒，指示灯闪烁";
        addDevice("CP01CONTROLSCREEN0000001", "CP-10", "智能中控屏", "CONTROLSCREEN", "中控屏", "CONTROLSCREEN", "dppw");
        addDevice("ZK08006001000000000000O1", "ZKXDL-3", "中空小多联", "ZKXDL", "中央空调", "ZKXDL", "dppw")
                .resetInfo = "长按室外机复位键5秒";
        for (int i = 1; i <= 3; i++) {
            Device idu = addDevice("ZK08006001000000000000I" + i, "ZKXDL-IDU", "室内机" + i, "ZKXDL", "中央空调", "ZKXDL",
                    "dppw");
            idu.devId = 100 + i;
            idu.oduSn = "ZK08006001000000000000O1";
        }
        // a plug reports as an air conditioner of a KKCZ model; a boiler is a generic device; a humidifier is single-BLE
        addDevice("AC01KKCZ10A0000000000001", "KKCZ-10A", "智能插座", "SOCKET", "插座", "AIRCONDITION", "sof1").uiKey = "SMARTSOCKET";
        addDevice("WH01JLHW2000000000000001", "JLHW-20", "壁挂炉", "BOILER", "壁挂炉", "WALLHUNGGASBOILERS", "sof1");
        addDevice("JS08007001000000000000B1", "JSQ-01", "蓝牙加湿器", "JSQ", "加湿器", "HUMIDIFIER", "ble1").deviceType = 3;
        // a ZigBee gateway, through which the children of the catalogue join
        addDevice("GW02ZIGBEEGATEWAY0000001", "ZB-GW01", "智能网关", "GATEWAY", "网关", "ZIGBEE_GATEWAY", "sof1");
        // an IR blaster, through which the catalogue's IR appliances are controlled; its page is the BW-IR301 package
        addDevice("IR02BWIR3010000000000001", "BW-IR301", "红外转发器", "HW-ZFQ", "红外转发器", "HW-ZFQ", "sof1").uiKey = "BW-IR301";

        uiPackage("AIRCONDITION", "0f343b0931126a20f133d67c2b018a3b", "空调");
        uiPackage("FRIDGE", "e8dfdc3882e77c31b5bb19ec1fc4c4c2", "冰箱");
        uiPackage("SMARTSOCKET", "fb5cd3354f3177a83fa43a2961969762", "插座");
        uiPackage("WALLHUNGGASBOILERS", "e84d6117feee76130ee0f8041707df6a", "壁挂炉");
        uiPackage("HUMIDIFIER", "a3301049514216db0f43374dbd03abe1", "加湿器");
        uiPackage("BW-IR301", "764c323806dde2e49a8bb36c539ffeaf", "红外转发器");

        voiceLists.put("/airconlist", list("打开空调", "关闭空调", "空调调到二十六度", "空调制冷模式"));
        voiceLists.put("/cleanerlist", list("打开净化器", "关闭净化器", "净化器自动模式"));
        Article article = new Article();
        article.id = "1";
        article.title = "空调节能小贴士";
        article.content = "夏季空调温度设在26度左右最节能。";
        articles.put(article.id, article);

        texts.put("1", "请确认设备已通电并处于配网状态，手机已连接2.4G Wi-Fi。");
        Weather sz = new Weather();
        sz.weather = "晴";
        sz.hum = "65";
        sz.realTimeTemp = "28";
        sz.windDirection = "东南风";
        sz.windSpeed = 3.0;
        sz.pm25 = "35";
        sz.level = "优";
        weather.put("深圳市", sz);
        msgKind(1, "door_open", "门开提醒");
        msgKind(2, "temp_error", "温度异常");
        msgKind(3, "food_expire", "食材过期");
        music("雨声", "https://music.example/sleep/rain.mp3");
        music("海浪", "https://music.example/sleep/waves.mp3");
        music("森林", "https://music.example/sleep/forest.mp3");
        StartPage ad = new StartPage();
        ad.picAddr = "https://static.example/ad/start.png";
        ad.picLink = "https://static.example/ad/";
        ad.displaytime = 3;
        ad.skip = 1;
        startPage = ad;
        appCode("inNetEstimateTime", "inNet", "30", null);
        appCode("bleSignal", "inNet", "-90", null);
        appCode("inNetTimeout", "inNet", "60", null);
        appCode("11", "inNetError", "设备命令响应超时", "<p>请靠近路由器后重试</p>");
        appCode("12", "inNetError", "设备下线", "<p>请确认设备已通电并连上家里的Wi-Fi</p>");
        banners.put("KFR-35GW", list("https://static.example/guide/KFR-35GW-1.png", "https://static.example/guide/KFR-35GW-2.png"));
    }

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public synchronized User addUser(String cid, String phone, String userName) {
        User user = new User();
        user.cid = cid;
        user.phone = phone;
        user.userName = userName;
        user.nickName = userName;
        newTokens(user);
        users.put(cid, user);
        return user;
    }

    /** A user signing up with a phone number: the next free cid, named after the number's last four digits. */
    public synchronized User newUser(String phone) {
        int last = 10000;
        for (String cid : users.keySet()) {
            try {
                last = Math.max(last, Integer.parseInt(cid));
            } catch (NumberFormatException ignored) {
            }
        }
        return addUser(String.valueOf(last + 1), phone, "用户" + phone.substring(Math.max(0, phone.length() - 4)));
    }

    /** A fresh login: new token, secrets, period code and device token, so the old ones (another phone's) stop working. */
    public synchronized void newTokens(User user) {
        user.token = "tk" + UUID.randomUUID().toString().replace("-", "");
        user.secrt = "rt" + UUID.randomUUID().toString().replace("-", "");
        user.periodToken = "pt" + UUID.randomUUID().toString().replace("-", "");
        user.deviceToken = "dt" + UUID.randomUUID().toString().replace("-", "");
        newSecat(user);
    }

    /** A new access token; the refresh secret stays (the app keeps the one it got at login for the next start). */
    public synchronized void newSecat(User user) {
        user.secat = "at" + UUID.randomUUID().toString().replace("-", "");
        user.seExpireTime = now() + 2 * 3600 * 1000L;
    }

    public synchronized User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone != null && user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User userByOpenId(String openId) {
        for (User user : users.values()) {
            if (user.openId != null && user.openId.equals(openId)) {
                return user;
            }
        }
        return null;
    }

    /** Hook: the last SMS code sent to phone (what its owner reads), null when none was. */
    public static String lastSmsCode(String phone) {
        return SMS_INBOX.get(phone);
    }

    /** Hook: WeChat authorized the app for openId with this code (what the WeChat SDK hands the app). */
    public static void wechatCode(String code, String openId) {
        WECHAT_CODES.put(code, openId);
    }

    /** Hook: a one-key login token for phone, as a GeTui login result carries it ({"data":{"token":...}}). */
    public static String oneKeyToken(String phone) {
        String token = "gy" + UUID.randomUUID().toString().replace("-", "");
        ONE_KEY_TOKENS.put(token, phone);
        return token;
    }

    static void deliverSms(String phone, String code) {
        SMS_INBOX.put(phone, code);
    }

    /** The openId a WeChat code stands for, null for an unknown or used code. */
    static String takeWechatCode(String code) {
        return code == null ? null : WECHAT_CODES.remove(code);
    }

    /** The phone a one-key token was issued for, null for an unknown or used token. */
    static String takeOneKeyToken(String token) {
        return token == null ? null : ONE_KEY_TOKENS.remove(token);
    }

    public synchronized User userByToken(String token) {
        for (User user : users.values()) {
            if (user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    public synchronized Device addDevice(String sn, String dmCode, String dmName, String dyCode, String dyName,
                                         String dyBigCode, String netModeCode) {
        Device device = new Device();
        device.sn = sn;
        device.name = dmName;
        device.dmCode = dmCode;
        device.dmName = dmName;
        device.dyCode = dyCode;
        device.dyName = dyName;
        device.dyBigCode = dyBigCode;
        device.uiKey = dyBigCode;
        device.netModeCode = netModeCode;
        device.dyBigName = dyName;
        device.resetUrl = "https://static.example/reset/" + dmCode + ".png";
        device.resetInfo = "长按设备的配网键5秒，听到提示音后松开";
        device.hotspot = sn.substring(sn.length() - 6);
        device.secret = Integer.toHexString(sn.hashCode());
        devices.put(sn, device);
        return device;
    }

    /** A device not yet on the network, of a model with this pairing. */
    private Device waiting(String sn, String dmCode, String dmName, String dyCode, String dyName, String dyBigCode,
                           String netModeCode, String isNewNetwork, String configNetworkSeq) {
        Device device = addDevice(sn, dmCode, dmName, dyCode, dyName, dyBigCode, netModeCode);
        device.online = false;
        device.isNewNetwork = isNewNetwork;
        device.configNetworkSeq = configNetworkSeq;
        return device;
    }

    /** The first device of the model with this material code (its sn's characters 3..9), null when none. */
    synchronized Device deviceOfModel(String materialCode) {
        for (Device device : devices.values()) {
            if (device.sn.length() >= 10 && device.sn.substring(3, 10).equals(materialCode)) {
                return device;
            }
        }
        return null;
    }

    public synchronized List<Device> devicesOf(String cid) {
        List<Device> list = new ArrayList<>();
        for (Device device : devices.values()) {
            if (cid != null && cid.equals(device.cid)) {
                list.add(device);
            }
        }
        return list;
    }

    private void uiPackage(String key, String md5, String title) {
        UiPackage ui = new UiPackage();
        ui.key = key;
        ui.url = "https://static.example/ui/" + key + ".zip";
        ui.md5 = md5;
        ui.files.put("www/controllPage/html/index.html", "<html><head><title>" + title + "</title></head><body>" + title + "控制</body></html>");
        uiPackages.put(key, ui);
    }

    private void music(String name, String url) {
        Music m = new Music();
        m.name = name;
        m.url = url;
        music.add(m);
    }

    private void msgKind(int id, String code, String name) {
        MsgKind k = new MsgKind();
        k.smtId = id;
        k.smtCode = code;
        k.smtName = name;
        msgKinds.add(k);
    }

    private void appCode(String code, String type, String content, String htmlContent) {
        AppCode c = new AppCode();
        c.id = appCodes.size() + 1;
        c.code = code;
        c.type = type;
        c.content = content;
        c.htmlContent = htmlContent;
        appCodes.put(code, c);
    }

    private static Room room(int id, String name, int type) {
        Room room = new Room();
        room.roomId = id;
        room.roomName = name;
        room.roomType = type;
        return room;
    }

    private static List<String> list(String... items) {
        List<String> list = new ArrayList<>();
        for (String item : items) {
            list.add(item);
        }
        return list;
    }
}
