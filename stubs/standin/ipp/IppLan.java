// Stand-in for the maker's native IPP core (the library behind com.syvovio.ippjni.IppCoreJni) and
// the network it sees: the LAN with its IPP devices (IppLanDevice), the home router they join, and
// the IPP platform server (accounts, Mina). ShadowIppCoreJni forwards every native call here.
// Core callbacks (IIppEvent) come from one core thread, as the native core calls back from its own.
package standin.ipp;

import com.syvovio.ippmodel.IIppEvent;
import com.syvovio.ippmodel.IppDevice;
import com.syvovio.ippmodel.IppDtime;
import com.syvovio.ippmodel.IppHocoStatus;
import com.syvovio.ippmodel.IppUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class IppLan {
    private static IppLan instance;

    private final List<IppLanDevice> devices = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "IppCore");
        t.setDaemon(true);
        return t;
    });
    private volatile IIppEvent core;
    private final Set<IppLanDevice> announced = new HashSet<>();
    private int nextId = 1;
    private volatile String routerSsid;
    private volatile String routerPassword;

    // platform server
    private volatile String platformAddress;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> userIds = new ConcurrentHashMap<>();
    private volatile String loginUser;
    private volatile String minaUrl;
    public final List<String> minaMessages = new CopyOnWriteArrayList<>();

    public static synchronized IppLan get() {
        if (instance == null) {
            instance = new IppLan();
        }
        return instance;
    }

    /** Drops the LAN, its devices and the platform state; the next get() starts afresh. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.core = null;
            instance.worker.shutdownNow();
            instance = null;
        }
    }

    // ---- the LAN, driven by tests and the start command ----

    /** Puts a device on the LAN (online) and gives it its local device id. */
    public synchronized IppLanDevice add(IppLanDevice d) {
        d.id = nextId++;
        devices.add(d);
        online(d);
        return d;
    }

    public IppLanDevice find(String sn) {
        for (IppLanDevice d : devices) {
            if (d.sn.equalsIgnoreCase(sn)) return d;
        }
        return null;
    }

    /** The home router a device joins after the phone gave it these credentials. */
    public void setRouter(String ssid, String password) {
        routerSsid = ssid;
        routerPassword = password;
    }

    public boolean isCoreRunning() {
        return core != null;
    }

    void online(IppLanDevice d) {
        if (d.online) return;
        d.online = true;
        announce(d);
    }

    void offline(IppLanDevice d) {
        if (!d.online) return;
        d.online = false;
        worker.execute(() -> {
            IIppEvent c;
            synchronized (announced) {
                c = core;
                if (c == null || !announced.remove(d)) return;
            }
            c.onDeviceRemove(d.id);
        });
    }

    /** The core reports each online device once per session, however it learnt of it. */
    private void announce(IppLanDevice d) {
        worker.execute(() -> {
            IIppEvent c;
            synchronized (announced) {
                c = core;
                if (c == null || !d.online || !announced.add(d)) return;
            }
            c.onDeviceAdd(d.model());
        });
    }

    /** Runs a callback on the core thread while the core is initialised. */
    void post(Consumer<IIppEvent> call) {
        worker.execute(() -> {
            IIppEvent c = core;
            if (c != null) call.accept(c);
        });
    }

    // ---- core ----

    void initCore(IIppEvent event) {
        synchronized (announced) {
            core = event;
            announced.clear();
        }
        for (IppLanDevice d : devices) {
            announce(d);
        }
    }

    void deinitCore() {
        synchronized (announced) {
            core = null;
            announced.clear();
        }
    }

    List<IppDevice> onlineModels() {
        List<IppDevice> list = new ArrayList<>();
        if (core == null) return list;
        for (IppLanDevice d : devices) {
            if (d.online) list.add(d.model());
        }
        return list;
    }

    /** The device the core reaches by local id: known, online, and the core running. */
    IppLanDevice reach(int id) {
        if (core == null) return null;
        for (IppLanDevice d : devices) {
            if (d.id == id && d.online) return d;
        }
        return null;
    }

    boolean accept(int id) {
        return reach(id) != null;
    }

    boolean set(int id, String key, Object value) {
        IppLanDevice d = reach(id);
        if (d == null) return false;
        d.state.put(key, value);
        return true;
    }

    boolean step(int id, String key, int delta) {
        IppLanDevice d = reach(id);
        if (d == null) return false;
        d.state.put(key, number(d.state.get(key)).intValue() + delta);
        return true;
    }

    int getInt(int id, String key) {
        IppLanDevice d = reach(id);
        return d == null ? 0 : number(d.state.get(key)).intValue();
    }

    double getDouble(int id, String key) {
        IppLanDevice d = reach(id);
        return d == null ? 0 : number(d.state.get(key)).doubleValue();
    }

    String getString(int id, String key) {
        IppLanDevice d = reach(id);
        if (d == null) return null;
        Object v = d.state.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    int[] getInts(int id, String key) {
        IppLanDevice d = reach(id);
        if (d == null) return null;
        Object v = d.state.get(key);
        return v instanceof int[] ? (int[]) v : new int[3];
    }

    private static Number number(Object v) {
        if (v instanceof Number) return (Number) v;
        try {
            return Double.valueOf(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    boolean command(int id, String cmd) {
        IppLanDevice d = reach(id);
        if (d == null) return false;
        d.command(cmd);
        return true;
    }

    void binary(int id, byte[] data) {
        IppLanDevice d = reach(id);
        if (d != null) d.binary(data);
    }

    boolean rename(int id, String name) {
        IppLanDevice d = reach(id);
        if (d == null) return false;
        d.name = name;
        d.model().mName = name;
        return true;
    }

    /**
     * SoftAP provisioning: the device keeps the credentials and answers 1, leaves the AP after
     * leaveDelayMs, and is on the LAN again joinDelayMs later when they match the router.
     */
    int setWifi(int id, String ssid, String password) {
        IppLanDevice d = reach(id);
        if (d == null || ssid == null || ssid.isEmpty()) return 0;
        d.wifiSsid = ssid;
        d.wifiPassword = password;
        worker.schedule(() -> {
            offline(d);
            if (ssid.equals(routerSsid) && String.valueOf(password).equals(routerPassword)) {
                worker.schedule(() -> online(d), d.joinDelayMs, TimeUnit.MILLISECONDS);
            }
        }, d.leaveDelayMs, TimeUnit.MILLISECONDS);
        return 1;
    }

    IppHocoStatus hocoStatus(int id) {
        IppLanDevice d = reach(id);
        if (d == null) return null;
        IppHocoStatus s = new IppHocoStatus();
        s.mWindLevel = getInt(id, "Wind");
        s.mIllumination = getInt(id, "Illumination");
        s.mWindBySmoke = getInt(id, "WindBySmoke");
        s.mWindLevel_left = getInt(id, "WindLeft");
        s.mWindLevel_right = getInt(id, "WindRight");
        s.mWindSync = getInt(id, "WindSync");
        s.mAutoClean = getInt(id, "AutoClean");
        s.mSteamClean = getInt(id, "SteamClean");
        s.mLeftFireStatus = getInt(id, "FireLevel0");
        s.mRightFireStatus = getInt(id, "FireLevel1");
        return s;
    }

    IppDtime time(int id) {
        if (reach(id) == null) return null;
        Calendar c = Calendar.getInstance();
        IppDtime t = new IppDtime();
        t.mYear = c.get(Calendar.YEAR);
        t.mMouth = c.get(Calendar.MONTH) + 1;
        t.mDay = c.get(Calendar.DAY_OF_MONTH);
        t.mHour = c.get(Calendar.HOUR_OF_DAY);
        t.mMinute = c.get(Calendar.MINUTE);
        t.mSecond = c.get(Calendar.SECOND);
        return t;
    }

    String heaterStatus(int id) {
        IppLanDevice d = reach(id);
        return d == null ? null : d.statusJson();
    }

    // ---- platform server ----

    boolean setPlatformIP(String ip, String port) {
        platformAddress = ip + ":" + port;
        return true;
    }

    /** Registers phone/password and answers the new user id; null when taken or no platform. */
    synchronized String register(String phone, String password) {
        if (platformAddress == null || phone == null || passwords.containsKey(phone)) return null;
        passwords.put(phone, password);
        userIds.put(phone, String.valueOf(10000 + userIds.size()));
        return userIds.get(phone);
    }

    boolean checkUser(String name) {
        return platformAddress != null && name != null && passwords.containsKey(name);
    }

    IppUser login(String name, String password) {
        if (!checkUser(name) || !passwords.get(name).equals(password)) return null;
        loginUser = name;
        IppUser user = new IppUser();
        user.mLoginName = name;
        user.mNickName = name;
        user.mUserId = userIds.get(name);
        return user;
    }

    boolean logout() {
        boolean was = loginUser != null;
        loginUser = null;
        return was;
    }

    boolean changePwd(String name, String oldPwd, String newPwd) {
        if (!checkUser(name) || !passwords.get(name).equals(oldPwd)) return false;
        passwords.put(name, newPwd);
        return true;
    }

    boolean deleteAccount(String name) {
        if (!checkUser(name)) return false;
        passwords.remove(name);
        userIds.remove(name);
        if (name.equals(loginUser)) loginUser = null;
        return true;
    }

    boolean connectMina(String url) {
        if (url == null || url.isEmpty()) return false;
        minaUrl = url;
        return true;
    }

    /** Mina takes the JSON and answers through onMinaReturn. */
    boolean sendJsonToMina(String json) {
        if (minaUrl == null) return false;
        minaMessages.add(json);
        post(c -> c.onMinaReturn(json));
        return true;
    }
}
