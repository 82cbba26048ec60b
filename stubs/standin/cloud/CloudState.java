/* Stand-in for the cloud's data: the small in-memory state (users, families, rooms, devices, bindings, UI
   packages, articles, texts, voice command lists, SMS codes, clock) that the cloud stand-in's routes read and change.
   Seeded with one user and family and a few device models; tests add or change what they need.
   The static hooks stand for the services the user centre asks and a test or the start command plays: the phone's
   SMS inbox (lastSmsCode), WeChat's authorization (wechatCode) and GeTui's one-key check (oneKeyToken). */
package standin.cloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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
        /** wrong passwords in a row, and the end of the lock they caused */
        public int wrongPasswords;
        public long lockedUntil;
    }

    /** The last SMS code the user centre sent to a phone, null once used, and how many went out that day. */
    public static class SmsCode {
        public String code;
        public long sentAt;
        public String day;
        public int sentToday;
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
        public String netModeCode;
        public String hotspot;
        public boolean online = true;
        public String secret;
        /** binding: owner cid and family, null/0 while unbound */
        public String cid;
        public int familyId;
        public int roomId;
        public String shareCode;
    }

    public static class UiPackage {
        public String key;
        public String url;
        public String md5;
    }

    public static class Article {
        public String id;
        public String title;
        public String content;
        public int views;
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
    /** SMS codes by phone */
    public final Map<String, SmsCode> smsCodes = new LinkedHashMap<>();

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

        UiPackage ui = new UiPackage();
        ui.key = "AIRCONDITION";
        ui.url = "https://static.example/ui/AIRCONDITION.zip";
        ui.md5 = "0f343b0931126a20f133d67c2b018a3b";
        uiPackages.put(ui.key, ui);

        voiceLists.put("/airconlist", list("打开空调", "关闭空调", "空调调到二十六度", "空调制冷模式"));
        voiceLists.put("/cleanerlist", list("打开净化器", "关闭净化器", "净化器自动模式"));
        Article article = new Article();
        article.id = "1";
        article.title = "空调节能小贴士";
        article.content = "夏季空调温度设在26度左右最节能。";
        articles.put(article.id, article);

        texts.put("1", "请确认设备已通电并处于配网状态，手机已连接2.4G Wi-Fi。");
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
        device.netModeCode = netModeCode;
        device.hotspot = sn.substring(sn.length() - 6);
        device.secret = Integer.toHexString(sn.hashCode());
        devices.put(sn, device);
        return device;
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
