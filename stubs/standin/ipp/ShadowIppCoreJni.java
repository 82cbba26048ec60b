// Stand-in for the native methods of com.syvovio.ippjni.IppCoreJni (the maker's IPP core library):
// Robolectric runs these in place of the natives (robolectric.properties: shadows=standin.ipp.ShadowIppCoreJni,
// instrumentedPackages=com.syvovio.ippjni). Each call goes to the IppLan stand-in; a device call
// reaches the device with that local id while the core runs and the device is online, otherwise
// it answers false / 0 / null. Device values live in the device's state under the name the call
// carries ("fnACSetWorkMode" -> "WorkMode"). Platform calls answered: setPlatformIP, accounts
// (userRegistByPhone, checkUser, loginByUserName, loginOut, changePwd, deleteAccount) and Mina
// (connectMina, sendJsonToMina); the other platform calls (friends, bindings, messages, TV orders)
// are not shadowed and get the default answer (null / false), as from an unreachable platform.
package standin.ipp;

import com.syvovio.ippjni.IppCoreJni;
import com.syvovio.ippmodel.IIppEvent;
import com.syvovio.ippmodel.IPPDTVChannelInfo;
import com.syvovio.ippmodel.IppCOTime;
import com.syvovio.ippmodel.IppDevice;
import com.syvovio.ippmodel.IppDtime;
import com.syvovio.ippmodel.IppHocoStatus;
import com.syvovio.ippmodel.IppUser;
import com.syvovio.ippmodel.IppVersion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(value = IppCoreJni.class, isInAndroidSdk = false)
public class ShadowIppCoreJni {

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    public static void initCore(IIppEvent ippevent) { IppLan.get().initCore(ippevent); }
    @Implementation
    public static void deinitCore() { IppLan.get().deinitCore(); }
    @Implementation
    public static List<IppDevice> getNativeIppDevices() { return IppLan.get().onlineModels(); }
    @Implementation
    public static IppVersion getVersion() { return new IppVersion(); }
    @Implementation
    public static boolean changePwd(String userPhone, String oldPwd, String newPwd) { return IppLan.get().changePwd(userPhone, oldPwd, newPwd); }
    @Implementation
    public static boolean setPlatformIP(String ip, String port, String type) { return IppLan.get().setPlatformIP(ip, port); }
    @Implementation
    public static boolean checkUser(String userName) { return IppLan.get().checkUser(userName); }
    @Implementation
    public static boolean connectMina(String serverURL) { return IppLan.get().connectMina(serverURL); }
    @Implementation
    public static boolean deleteAccount(String userName) { return IppLan.get().deleteAccount(userName); }
    @Implementation
    public static boolean sendJsonToMina(String jsonString) { return IppLan.get().sendJsonToMina(jsonString); }
    @Implementation
    public static IppUser loginByUserName(String userNameOrPhoneNumber, String password, String bindCaptcha, String stbType, String version) { return IppLan.get().login(userNameOrPhoneNumber, password); }
    @Implementation
    public static boolean loginOut() { return IppLan.get().logout(); }
    @Implementation
    public static String userRegistByPhone(String userName, String stbType, String userPhone, String uiSource) { return IppLan.get().register(userName, stbType); }
    @Implementation
    public static void fnSendCommand(int deviceId, String cmd) { IppLan.get().command(deviceId, cmd); }
    @Implementation
    public static void fnSendCommandByBinary(int deviceId, byte[] data) { IppLan.get().binary(deviceId, data); }
    @Implementation
    public static boolean fnSetDeviceName(int deviceId, String mDeviceName) { return IppLan.get().rename(deviceId, mDeviceName); }
    @Implementation
    public static int fnSetWIFISSIDAndPassword(int deviceId, String SSID, String Password) { return IppLan.get().setWifi(deviceId, SSID, Password); }
    @Implementation
    public static int getPowerMode(int deviceId) { return IppLan.get().getInt(deviceId, "PowerMode"); }
    @Implementation
    public static boolean setPowerMode(int deviceId, int powerMode) { return IppLan.get().set(deviceId, "PowerMode", powerMode); }
    @Implementation
    public static int fnACGetAdapterMode(int deviceId) { return IppLan.get().getInt(deviceId, "AdapterMode"); }
    @Implementation
    public static int fnACGetAirFreshLastTime(int deviceId) { return IppLan.get().getInt(deviceId, "AirFreshLastTime"); }
    @Implementation
    public static int fnACGetAirQuality(int deviceId) { return IppLan.get().getInt(deviceId, "AirQuality"); }
    @Implementation
    public static int fnACGetAirQualityLevel(int deviceId) { return IppLan.get().getInt(deviceId, "AirQualityLevel"); }
    @Implementation
    public static int fnACGetAlarmCameralSwitchState(int deviceId) { return IppLan.get().getInt(deviceId, "AlarmCameralSwitchState"); }
    @Implementation
    public static int fnACGetAlarmTimeBegin(int deviceId) { return IppLan.get().getInt(deviceId, "AlarmTimeBegin"); }
    @Implementation
    public static int fnACGetAlarmTimeEnd(int deviceId) { return IppLan.get().getInt(deviceId, "AlarmTimeEnd"); }
    @Implementation
    public static int fnACGetAntiCondensation(int deviceId) { return IppLan.get().getInt(deviceId, "AntiCondensation"); }
    @Implementation
    public static int fnACGetAsistentHot(int deviceId) { return IppLan.get().getInt(deviceId, "AsistentHot"); }
    @Implementation
    public static int fnACGetAutoAirFresh(int deviceId) { return IppLan.get().getInt(deviceId, "AutoAirFresh"); }
    @Implementation
    public static int fnACGetAutoPMRange(int deviceId) { return IppLan.get().getInt(deviceId, "AutoPMRange"); }
    @Implementation
    public static int fnACGetAvaragePower(int deviceId) { return IppLan.get().getInt(deviceId, "AvaragePower"); }
    @Implementation
    public static int fnACGetChildKickQuilt(int deviceId) { return IppLan.get().getInt(deviceId, "ChildKickQuilt"); }
    @Implementation
    public static int fnACGetChildLockMode(int deviceId) { return IppLan.get().getInt(deviceId, "ChildLockMode"); }
    @Implementation
    public static int fnACGetChildPrect(int deviceId) { return IppLan.get().getInt(deviceId, "ChildPrect"); }
    @Implementation
    public static int fnACGetComfortAdj(int deviceId) { return IppLan.get().getInt(deviceId, "ComfortAdj"); }
    @Implementation
    public static int fnACGetConnectedLowConsumptionMode(int deviceId) { return IppLan.get().getInt(deviceId, "ConnectedLowConsumptionMode"); }
    @Implementation
    public static int fnACGetElecCurrentInt(int deviceId) { return IppLan.get().getInt(deviceId, "ElecCurrentInt"); }
    @Implementation
    public static int fnACGetEnergySaving(int deviceId) { return IppLan.get().getInt(deviceId, "EnergySaving"); }
    @Implementation
    public static int fnACGetFanDirectionHMode(int deviceId) { return IppLan.get().getInt(deviceId, "FanDirectionHMode"); }
    @Implementation
    public static int fnACGetFanDirectionVMode(int deviceId) { return IppLan.get().getInt(deviceId, "FanDirectionVMode"); }
    @Implementation
    public static int fnACGetFanSpeedMode(int deviceId) { return IppLan.get().getInt(deviceId, "FanSpeedMode"); }
    @Implementation
    public static int fnACGetFilterMode(int deviceId) { return IppLan.get().getInt(deviceId, "FilterMode"); }
    @Implementation
    public static int fnACGetFilterReplaceTime(int deviceId) { return IppLan.get().getInt(deviceId, "FilterReplaceTime"); }
    @Implementation
    public static int fnACGetFilterState(int deviceId) { return IppLan.get().getInt(deviceId, "FilterState"); }
    @Implementation
    public static int fnACGetFilterTime(int deviceId) { return IppLan.get().getInt(deviceId, "FilterTime"); }
    @Implementation
    public static int fnACGetFixWindMode(int deviceId) { return IppLan.get().getInt(deviceId, "FixWindMode"); }
    @Implementation
    public static int fnACGetFreshAir(int deviceId) { return IppLan.get().getInt(deviceId, "FreshAir"); }
    @Implementation
    public static int fnACGetFullAutomatic(int deviceId) { return IppLan.get().getInt(deviceId, "FullAutomatic"); }
    @Implementation
    public static int fnACGetHumidity(int deviceId) { return IppLan.get().getInt(deviceId, "Humidity"); }
    @Implementation
    public static int fnACGetIllumination(int deviceId) { return IppLan.get().getInt(deviceId, "Illumination"); }
    @Implementation
    public static int fnACGetIntelligentMode(int deviceId) { return IppLan.get().getInt(deviceId, "IntelligentMode"); }
    @Implementation
    public static int fnACGetLightSensation(int deviceId) { return IppLan.get().getInt(deviceId, "LightSensation"); }
    @Implementation
    public static int fnACGetLowSignalNoise(int deviceId) { return IppLan.get().getInt(deviceId, "LowSignalNoise"); }
    @Implementation
    public static int fnACGetManualWork(int deviceId) { return IppLan.get().getInt(deviceId, "ManualWork"); }
    @Implementation
    public static int fnACGetNobodyState(int deviceId) { return IppLan.get().getInt(deviceId, "NobodyState"); }
    @Implementation
    public static int fnACGetOutdoorTemperatureInt(int deviceId) { return IppLan.get().getInt(deviceId, "OutdoorTemperatureInt"); }
    @Implementation
    public static int fnACGetPMLevel(int deviceId) { return IppLan.get().getInt(deviceId, "PMLevel"); }
    @Implementation
    public static int fnACGetPopDynident(int deviceId) { return IppLan.get().getInt(deviceId, "PopDynident"); }
    @Implementation
    public static int fnACGetPowerMode(int deviceId) { return IppLan.get().getInt(deviceId, "PowerMode"); }
    @Implementation
    public static int fnACGetPowerOnTime(int deviceId) { return IppLan.get().getInt(deviceId, "PowerOnTime"); }
    @Implementation
    public static int fnACGetRoomTemperatureInt(int deviceId) { return IppLan.get().getInt(deviceId, "RoomTemperatureInt"); }
    @Implementation
    public static int fnACGetShutDonwTime(int deviceId) { return IppLan.get().getInt(deviceId, "ShutDonwTime"); }
    @Implementation
    public static int fnACGetSleep(int deviceId) { return IppLan.get().getInt(deviceId, "Sleep"); }
    @Implementation
    public static int fnACGetTempratureInt(int deviceId) { return IppLan.get().getInt(deviceId, "TempratureInt"); }
    @Implementation
    public static int fnACGetTimingPowerOff(int deviceId) { return IppLan.get().getInt(deviceId, "TimingPowerOff"); }
    @Implementation
    public static int fnACGetTimingPowerOn(int deviceId) { return IppLan.get().getInt(deviceId, "TimingPowerOn"); }
    @Implementation
    public static int fnACGetTimingPowerOnStatus(int deviceId) { return IppLan.get().getInt(deviceId, "TimingPowerOnStatus"); }
    @Implementation
    public static int fnACGetTimingShutDonwStatus(int deviceId) { return IppLan.get().getInt(deviceId, "TimingShutDonwStatus"); }
    @Implementation
    public static int fnACGetTotalPower(int deviceId) { return IppLan.get().getInt(deviceId, "TotalPower"); }
    @Implementation
    public static int fnACGetUNManed(int deviceId) { return IppLan.get().getInt(deviceId, "UNManed"); }
    @Implementation
    public static int fnACGetVipMode(int deviceId) { return IppLan.get().getInt(deviceId, "VipMode"); }
    @Implementation
    public static int fnACGetVipModeAngle1(int deviceId) { return IppLan.get().getInt(deviceId, "VipModeAngle1"); }
    @Implementation
    public static int fnACGetVipModeAngle2(int deviceId) { return IppLan.get().getInt(deviceId, "VipModeAngle2"); }
    @Implementation
    public static int fnACGetVipModeAngle3(int deviceId) { return IppLan.get().getInt(deviceId, "VipModeAngle3"); }
    @Implementation
    public static int fnACGetVipModeAngle4(int deviceId) { return IppLan.get().getInt(deviceId, "VipModeAngle4"); }
    @Implementation
    public static int fnACGetVoiceRemindSwitchState(int deviceId) { return IppLan.get().getInt(deviceId, "VoiceRemindSwitchState"); }
    @Implementation
    public static int fnACGetWIFIMode(int deviceId) { return IppLan.get().getInt(deviceId, "WIFIMode"); }
    @Implementation
    public static int fnACGetWindAsPeopleMove(int deviceId) { return IppLan.get().getInt(deviceId, "WindAsPeopleMove"); }
    @Implementation
    public static int fnACGetWorkMode(int deviceId) { return IppLan.get().getInt(deviceId, "WorkMode"); }
    @Implementation
    public static float fnACGetAirFreshTime(int deviceId) { return (float) IppLan.get().getDouble(deviceId, "AirFreshTime"); }
    @Implementation
    public static String fnACGetCameraIP(int deviceId) { return IppLan.get().getString(deviceId, "CameraIP"); }
    @Implementation
    public static String fnACGetFunctionStatus(int deviceId) { return IppLan.get().getString(deviceId, "FunctionStatus"); }
    @Implementation
    public static String fnACGetIRArrayParameters(int deviceId) { return IppLan.get().getString(deviceId, "IRArrayParameters"); }
    @Implementation
    public static String fnACGetSerialNumber(int deviceId) { return IppLan.get().getString(deviceId, "SerialNumber"); }
    @Implementation
    public static String fnACGetSocVersion(int deviceId) { return IppLan.get().getString(deviceId, "SocVersion"); }
    @Implementation
    public static String fnACGetSoftwareVersion(int deviceId) { return IppLan.get().getString(deviceId, "SoftwareVersion"); }
    @Implementation
    public static String fnACGetType(int deviceId) { return IppLan.get().getString(deviceId, "Type"); }
    @Implementation
    public static double fnACGetElecCurrent(int deviceId) { return IppLan.get().getDouble(deviceId, "ElecCurrent"); }
    @Implementation
    public static double fnACGetOutdoorTemperature(int deviceId) { return IppLan.get().getDouble(deviceId, "OutdoorTemperature"); }
    @Implementation
    public static double fnACGetPower(int deviceId) { return IppLan.get().getDouble(deviceId, "Power"); }
    @Implementation
    public static double fnACGetRoomTemperature(int deviceId) { return IppLan.get().getDouble(deviceId, "RoomTemperature"); }
    @Implementation
    public static double fnACGetTemprature(int deviceId) { return IppLan.get().getDouble(deviceId, "Temprature"); }
    @Implementation
    public static boolean fnACSetActivatonCode(int deviceId, String mActivatonCode) { return IppLan.get().set(deviceId, "ActivatonCode", mActivatonCode); }
    @Implementation
    public static boolean fnACSetTransferVoice(int deviceId, String mVoiceContent) { return IppLan.get().set(deviceId, "TransferVoice", mVoiceContent); }
    @Implementation
    public static boolean fnACSetWIFIPWD(int deviceId, String mWIFIPWD) { return IppLan.get().set(deviceId, "WIFIPWD", mWIFIPWD); }
    @Implementation
    public static boolean fnACSetWIFISSID(int deviceId, String mWIFISSID) { return IppLan.get().set(deviceId, "WIFISSID", mWIFISSID); }
    @Implementation
    public static boolean fnACSetAdapterMode(int deviceId, int mAdapterMode) { return IppLan.get().set(deviceId, "AdapterMode", mAdapterMode); }
    @Implementation
    public static boolean fnACSetAlarmCameralSwitchState(int deviceId, int mCameralSwitchState) { return IppLan.get().set(deviceId, "AlarmCameralSwitchState", mCameralSwitchState); }
    @Implementation
    public static boolean fnACSetAlarmTimeBegin(int deviceId, int mAlarmTimeBegin) { return IppLan.get().set(deviceId, "AlarmTimeBegin", mAlarmTimeBegin); }
    @Implementation
    public static boolean fnACSetAlarmTimeEnd(int deviceId, int mAlarmTimeEnd) { return IppLan.get().set(deviceId, "AlarmTimeEnd", mAlarmTimeEnd); }
    @Implementation
    public static boolean fnACSetAntiCondensation(int deviceId, int mAntiCondensation) { return IppLan.get().set(deviceId, "AntiCondensation", mAntiCondensation); }
    @Implementation
    public static boolean fnACSetAsistentHot(int deviceId, int mAsistentHot) { return IppLan.get().set(deviceId, "AsistentHot", mAsistentHot); }
    @Implementation
    public static boolean fnACSetAutoAirFresh(int deviceId, int mAutoAirFresh) { return IppLan.get().set(deviceId, "AutoAirFresh", mAutoAirFresh); }
    @Implementation
    public static boolean fnACSetAutoPMRange(int deviceId, int mAutoPMRange) { return IppLan.get().set(deviceId, "AutoPMRange", mAutoPMRange); }
    @Implementation
    public static boolean fnACSetChildPrect(int deviceId, int mChildPrect) { return IppLan.get().set(deviceId, "ChildPrect", mChildPrect); }
    @Implementation
    public static boolean fnACSetComfortAdj(int deviceId, int mComfortAdj) { return IppLan.get().set(deviceId, "ComfortAdj", mComfortAdj); }
    @Implementation
    public static boolean fnACSetComfortAdjAngle(int deviceId, int angle) { return IppLan.get().set(deviceId, "ComfortAdjAngle", angle); }
    @Implementation
    public static boolean fnACSetComfortAdjDistance(int deviceId, int distance) { return IppLan.get().set(deviceId, "ComfortAdjDistance", distance); }
    @Implementation
    public static boolean fnACSetConnectedLowConsumptionMode(int deviceId, int mLowConsumptionMode) { return IppLan.get().set(deviceId, "ConnectedLowConsumptionMode", mLowConsumptionMode); }
    @Implementation
    public static boolean fnACSetEnergySaving(int deviceId, int mEnergySaving) { return IppLan.get().set(deviceId, "EnergySaving", mEnergySaving); }
    @Implementation
    public static boolean fnACSetFanDirectionHMode(int deviceId, int mDirectionHMode) { return IppLan.get().set(deviceId, "FanDirectionHMode", mDirectionHMode); }
    @Implementation
    public static boolean fnACSetFanDirectionVMode(int deviceId, int mDirectionVMode) { return IppLan.get().set(deviceId, "FanDirectionVMode", mDirectionVMode); }
    @Implementation
    public static boolean fnACSetFanSpeedMode(int deviceId, int mSpeedMode) { return IppLan.get().set(deviceId, "FanSpeedMode", mSpeedMode); }
    @Implementation
    public static boolean fnACSetFilterMode(int deviceId, int mFilterMode) { return IppLan.get().set(deviceId, "FilterMode", mFilterMode); }
    @Implementation
    public static boolean fnACSetFilterTime(int deviceId, int mFilterTime) { return IppLan.get().set(deviceId, "FilterTime", mFilterTime); }
    @Implementation
    public static boolean fnACSetFixWindMode(int deviceId, int mFixWindMode) { return IppLan.get().set(deviceId, "FixWindMode", mFixWindMode); }
    @Implementation
    public static boolean fnACSetFreshAir(int deviceId, int mFreshAir) { return IppLan.get().set(deviceId, "FreshAir", mFreshAir); }
    @Implementation
    public static boolean fnACSetFullAutomatic(int deviceId, int mFullAutomatic) { return IppLan.get().set(deviceId, "FullAutomatic", mFullAutomatic); }
    @Implementation
    public static boolean fnACSetIntelligentMode(int deviceId, int mIntelligentMode) { return IppLan.get().set(deviceId, "IntelligentMode", mIntelligentMode); }
    @Implementation
    public static boolean fnACSetLightSensation(int deviceId, int mLightSensation) { return IppLan.get().set(deviceId, "LightSensation", mLightSensation); }
    @Implementation
    public static boolean fnACSetLowSignalNoise(int deviceId, int mLowSignalNoise) { return IppLan.get().set(deviceId, "LowSignalNoise", mLowSignalNoise); }
    @Implementation
    public static boolean fnACSetManualWork(int deviceId, int mManualWork) { return IppLan.get().set(deviceId, "ManualWork", mManualWork); }
    @Implementation
    public static boolean fnACSetPopDynident(int deviceId, int mPopDynident) { return IppLan.get().set(deviceId, "PopDynident", mPopDynident); }
    @Implementation
    public static boolean fnACSetPowerOnTime(int deviceId, int mPowerOnTime) { return IppLan.get().set(deviceId, "PowerOnTime", mPowerOnTime); }
    @Implementation
    public static boolean fnACSetResetFilterReplaceTime(int deviceId, int mReplaceTime) { return IppLan.get().set(deviceId, "ResetFilterReplaceTime", mReplaceTime); }
    @Implementation
    public static boolean fnACSetResetWifiAP(int deviceId, int tmpWifiAP) { return IppLan.get().set(deviceId, "ResetWifiAP", tmpWifiAP); }
    @Implementation
    public static boolean fnACSetShutDonwTime(int deviceId, int mShutDonwTime) { return IppLan.get().set(deviceId, "ShutDonwTime", mShutDonwTime); }
    @Implementation
    public static boolean fnACSetSleep(int deviceId, int mSleepMode) { return IppLan.get().set(deviceId, "Sleep", mSleepMode); }
    @Implementation
    public static boolean fnACSetSystermTime(int deviceId, int SystermTime) { return IppLan.get().set(deviceId, "SystermTime", SystermTime); }
    @Implementation
    public static boolean fnACSetTempratureInt(int deviceId, int temul) { return IppLan.get().set(deviceId, "TempratureInt", temul); }
    @Implementation
    public static boolean fnACSetTimingPowerOff(int deviceId, int mTimingPowerOff) { return IppLan.get().set(deviceId, "TimingPowerOff", mTimingPowerOff); }
    @Implementation
    public static boolean fnACSetTimingPowerOn(int deviceId, int mTimingPowerOn) { return IppLan.get().set(deviceId, "TimingPowerOn", mTimingPowerOn); }
    @Implementation
    public static boolean fnACSetTimingPowerOnStatus(int deviceId, int mTimingPowerOnStatus) { return IppLan.get().set(deviceId, "TimingPowerOnStatus", mTimingPowerOnStatus); }
    @Implementation
    public static boolean fnACSetTimingShutDonwStatus(int deviceId, int mTimingShutDonwStatus) { return IppLan.get().set(deviceId, "TimingShutDonwStatus", mTimingShutDonwStatus); }
    @Implementation
    public static boolean fnACSetUNManed(int deviceId, int mUNManed) { return IppLan.get().set(deviceId, "UNManed", mUNManed); }
    @Implementation
    public static boolean fnACSetVipMode(int deviceId, int mVipMode) { return IppLan.get().set(deviceId, "VipMode", mVipMode); }
    @Implementation
    public static boolean fnACSetVipModeAngle1(int deviceId, int mVipModeAngle) { return IppLan.get().set(deviceId, "VipModeAngle1", mVipModeAngle); }
    @Implementation
    public static boolean fnACSetVipModeAngle2(int deviceId, int mVipModeAngle) { return IppLan.get().set(deviceId, "VipModeAngle2", mVipModeAngle); }
    @Implementation
    public static boolean fnACSetVipModeAngle3(int deviceId, int mVipModeAngle) { return IppLan.get().set(deviceId, "VipModeAngle3", mVipModeAngle); }
    @Implementation
    public static boolean fnACSetVipModeAngle4(int deviceId, int mVipModeAngle) { return IppLan.get().set(deviceId, "VipModeAngle4", mVipModeAngle); }
    @Implementation
    public static boolean fnACSetVoiceRemindSwitchState(int deviceId, int VoiceRemindSwitchState) { return IppLan.get().set(deviceId, "VoiceRemindSwitchState", VoiceRemindSwitchState); }
    @Implementation
    public static boolean fnACSetWindAsPeopleMove(int deviceId, int mWindAsPeopleMove) { return IppLan.get().set(deviceId, "WindAsPeopleMove", mWindAsPeopleMove); }
    @Implementation
    public static boolean fnACSetWorkMode(int deviceId, int mWorkMode) { return IppLan.get().set(deviceId, "WorkMode", mWorkMode); }
    @Implementation
    public static boolean fnACSetAirFreshTime(int deviceId, float mAirFreshTime) { return IppLan.get().set(deviceId, "AirFreshTime", mAirFreshTime); }
    @Implementation
    public static boolean fnACSetTemprature(int deviceId, double mTemprature) { return IppLan.get().set(deviceId, "Temprature", mTemprature); }
    @Implementation
    public static int fngetVoiceSwitch(int deviceId) { return IppLan.get().getInt(deviceId, "VoiceSwitch"); }
    @Implementation
    public static int fngetVoiceVolume(int deviceId) { return IppLan.get().getInt(deviceId, "VoiceVolume"); }
    @Implementation
    public static String fngetVoiceType(int deviceId) { return IppLan.get().getString(deviceId, "VoiceType"); }
    @Implementation
    public static boolean fnsetVoiceSwitch(int deviceId, int switch_voiceSwtich) { return IppLan.get().set(deviceId, "VoiceSwitch", switch_voiceSwtich); }
    @Implementation
    public static boolean fnsetVoiceVolume(int deviceId, int volume) { return IppLan.get().set(deviceId, "VoiceVolume", volume); }
    @Implementation
    public static boolean fnsetVoiceType(int deviceId, String type) { return IppLan.get().set(deviceId, "VoiceType", type); }
    @Implementation
    public static int getIBColdTemprature(int deviceId) { return IppLan.get().getInt(deviceId, "ColdTemprature"); }
    @Implementation
    public static int getIBFreezeTemprature(int deviceId) { return IppLan.get().getInt(deviceId, "FreezeTemprature"); }
    @Implementation
    public static int getIBIndoorTemprature(int deviceId) { return IppLan.get().getInt(deviceId, "IndoorTemprature"); }
    @Implementation
    public static int getIBLowTimeEnd(int deviceId) { return IppLan.get().getInt(deviceId, "LowTimeEnd"); }
    @Implementation
    public static int getIBLowTimeStart(int deviceId) { return IppLan.get().getInt(deviceId, "LowTimeStart"); }
    @Implementation
    public static int getIBSensorColdTemprature(int deviceId) { return IppLan.get().getInt(deviceId, "SensorColdTemprature"); }
    @Implementation
    public static int getIBSensorFreezeTemprature(int deviceId) { return IppLan.get().getInt(deviceId, "SensorFreezeTemprature"); }
    @Implementation
    public static int getIBSensorVariableTemprature(int deviceId) { return IppLan.get().getInt(deviceId, "SensorVariableTemprature"); }
    @Implementation
    public static int getIBVariableTemprature(int deviceId) { return IppLan.get().getInt(deviceId, "VariableTemprature"); }
    @Implementation
    public static int[] getIBDoorStatus(int deviceId) { return IppLan.get().getInts(deviceId, "DoorStatus"); }
    @Implementation
    public static int getIBWorkMode(int deviceId, int mode) { return IppLan.get().getInt(deviceId, "WorkMode" + mode); }
    @Implementation
    public static boolean setIBACTIVECODE(int deviceId, String activecode) { return IppLan.get().set(deviceId, "ACTIVECODE", activecode); }
    @Implementation
    public static boolean setIBWIFIPASSWORD(int deviceId, String wifipwd) { return IppLan.get().set(deviceId, "WIFIPASSWORD", wifipwd); }
    @Implementation
    public static boolean setIBWIFISSID(int deviceId, String wifisssid) { return IppLan.get().set(deviceId, "WIFISSID", wifisssid); }
    @Implementation
    public static boolean setIBColdTemprature(int deviceId, int cold) { return IppLan.get().set(deviceId, "ColdTemprature", cold); }
    @Implementation
    public static boolean setIBFreezeTemprature(int deviceId, int freeze) { return IppLan.get().set(deviceId, "FreezeTemprature", freeze); }
    @Implementation
    public static boolean setIBVariableTemprature(int deviceId, int variable) { return IppLan.get().set(deviceId, "VariableTemprature", variable); }
    @Implementation
    public static boolean setIBHighTimeEnd(int deviceId, int hour, int minute) { return IppLan.get().set(deviceId, "HighTimeEnd", hour * 60 + minute); }
    @Implementation
    public static boolean setIBHighTimeStart(int deviceId, int hour, int minute) { return IppLan.get().set(deviceId, "HighTimeStart", hour * 60 + minute); }
    @Implementation
    public static boolean setIBLowTimeEnd(int deviceId, int hour, int minute) { return IppLan.get().set(deviceId, "LowTimeEnd", hour * 60 + minute); }
    @Implementation
    public static boolean setIBLowTimeStart(int deviceId, int hour, int minute) { return IppLan.get().set(deviceId, "LowTimeStart", hour * 60 + minute); }
    @Implementation
    public static boolean setIBWorkMode(int deviceId, int mode, int value) { return IppLan.get().set(deviceId, "WorkMode" + mode, value); }
    @Implementation
    public static boolean fnTVAddChannel(int deviceId, int value) { return IppLan.get().step(deviceId, "ChannelID", value); }
    @Implementation
    public static boolean fnTVAddVolume(int deviceId, int value) { return IppLan.get().step(deviceId, "Volume", value); }
    @Implementation
    public static boolean fnTVDeleteString(int deviceId, int type) { return IppLan.get().set(deviceId, "DeleteString", type); }
    @Implementation
    public static boolean fnTVMovecursor(int deviceId, int status) { return IppLan.get().set(deviceId, "Movecursor", status); }
    @Implementation
    public static boolean fnTVSet3DDeep(int deviceId, int value) { return IppLan.get().set(deviceId, "3DDeep", value); }
    @Implementation
    public static boolean fnTVSet3DMode(int deviceId, int mode) { return IppLan.get().set(deviceId, "3DMode", mode); }
    @Implementation
    public static boolean fnTVSetBrightNess(int deviceId, int value) { return IppLan.get().set(deviceId, "BrightNess", value); }
    @Implementation
    public static boolean fnTVSetContrast(int deviceId, int value) { return IppLan.get().set(deviceId, "Contrast", value); }
    @Implementation
    public static boolean fnTVSetMode(int deviceId, int mode) { return IppLan.get().set(deviceId, "Mode", mode); }
    @Implementation
    public static boolean fnTVSetMute(int deviceId, int status) { return IppLan.get().set(deviceId, "Mute", status); }
    @Implementation
    public static boolean fnTVSetPicMode(int deviceId, int picMode) { return IppLan.get().set(deviceId, "PicMode", picMode); }
    @Implementation
    public static boolean fnTVSetSignalSRC(int deviceId, int value) { return IppLan.get().set(deviceId, "SignalSRC", value); }
    @Implementation
    public static boolean fnTVSetSleepMode(int deviceId, int value) { return IppLan.get().set(deviceId, "SleepMode", value); }
    @Implementation
    public static boolean fnTVSetSoundMode(int deviceId, int soundMode) { return IppLan.get().set(deviceId, "SoundMode", soundMode); }
    @Implementation
    public static boolean fnTVSetZoomMode(int deviceId, int value) { return IppLan.get().set(deviceId, "ZoomMode", value); }
    @Implementation
    public static boolean fnTVSubChannel(int deviceId, int value) { return IppLan.get().step(deviceId, "ChannelID", -value); }
    @Implementation
    public static boolean fnTVSubVolume(int deviceId, int value) { return IppLan.get().step(deviceId, "Volume", -value); }
    @Implementation
    public static boolean fnTVChangeChannel(int deviceId, String name, String iconPath) { return IppLan.get().set(deviceId, "ChannelNAME", name); }
    @Implementation
    public static boolean fnTVDeleteOrder(int deviceId, int channelID, int startTime) { return IppLan.get().accept(deviceId); }
    @Implementation
    public static boolean fnTVGetScreen(int deviceId, int top, int left) { return IppLan.get().accept(deviceId); }
    @Implementation
    public static boolean fnTVSetKey(int deviceId, int value, int flag) { return IppLan.get().accept(deviceId); }
    @Implementation
    public static boolean fnTVaddOrderProgramme(int deviceId, int channelID, int startTime) { return IppLan.get().accept(deviceId); }
    @Implementation
    public static int fnTVGet3DDeep(int deviceId) { return IppLan.get().getInt(deviceId, "3DDeep"); }
    @Implementation
    public static int fnTVGetBrightNess(int deviceId) { return IppLan.get().getInt(deviceId, "BrightNess"); }
    @Implementation
    public static int fnTVGetChannelID(int deviceId) { return IppLan.get().getInt(deviceId, "ChannelID"); }
    @Implementation
    public static int fnTVGetContrast(int deviceId) { return IppLan.get().getInt(deviceId, "Contrast"); }
    @Implementation
    public static int fnTVGetMode(int deviceId) { return IppLan.get().getInt(deviceId, "Mode"); }
    @Implementation
    public static int fnTVGetMute(int deviceId) { return IppLan.get().getInt(deviceId, "Mute"); }
    @Implementation
    public static int fnTVGetPicMode(int deviceId) { return IppLan.get().getInt(deviceId, "PicMode"); }
    @Implementation
    public static int fnTVGetSignalSRC(int deviceId) { return IppLan.get().getInt(deviceId, "SignalSRC"); }
    @Implementation
    public static int fnTVGetSoundMode(int deviceId) { return IppLan.get().getInt(deviceId, "SoundMode"); }
    @Implementation
    public static int fnTVGetZoomMode(int deviceId) { return IppLan.get().getInt(deviceId, "ZoomMode"); }
    @Implementation
    public static String fnTVGetChannelNAME(int deviceId) { return IppLan.get().getString(deviceId, "ChannelNAME"); }
    @Implementation
    public static String fnTVGetDisplay(int deviceId) { return IppLan.get().getString(deviceId, "Display"); }
    @Implementation
    public static IPPDTVChannelInfo[] fnTVGetEPGInfo(int deviceId, int channelID, int beginTime, Integer languageIndex) { return IppLan.get().accept(deviceId) ? new IPPDTVChannelInfo[0] : null; }
    @Implementation
    public static IPPDTVChannelInfo[] fnTVGetSortedEPGInfo(int deviceId, int sortType, int type, int channelID, Integer beginTime) { return IppLan.get().accept(deviceId) ? new IPPDTVChannelInfo[0] : null; }
    @Implementation
    public static int fnTVGetVolume(int deviceId, int value) { return IppLan.get().getInt(deviceId, "Volume"); }
    @Implementation
    public static boolean fnTVSeek(int deviceId, int type, int channelIndex, int languageIndex) { return IppLan.get().accept(deviceId); }
    @Implementation
    public static boolean fnTVSetMouse(int deviceId, int x, int y, int flag) { return IppLan.get().accept(deviceId); }
    @Implementation
    public static boolean fnTVSetString(int deviceId, String string, int flag) { return IppLan.get().set(deviceId, "String", string); }
    @Implementation
    public static boolean fnTVloginFromTV(int deviceId, String phonenum, String lid, String vcdoe, String vctype, String version) { return IppLan.get().accept(deviceId); }
    @Implementation
    public static boolean fnTVrequiredBind(int deviceId) { return IppLan.get().accept(deviceId); }
    @Implementation
    public static boolean fnTVshowPhoneCtrl(int deviceId, String nickname) { return IppLan.get().set(deviceId, "showPhoneCtrl", nickname); }
    @Implementation
    public static boolean fnDmrHorizontalsliding(int deviceId, int angle) { return IppLan.get().set(deviceId, "Horizontalsliding", angle); }
    @Implementation
    public static boolean fnDmrHorizontaltranslation(int deviceId, int angle) { return IppLan.get().set(deviceId, "Horizontaltranslation", angle); }
    @Implementation
    public static boolean fnDmrImagetransformation(int deviceId, int angle) { return IppLan.get().set(deviceId, "Imagetransformation", angle); }
    @Implementation
    public static boolean fnDmrRotate(int deviceId, int angle) { return IppLan.get().set(deviceId, "Rotate", angle); }
    @Implementation
    public static boolean fnDmrVerticalsliding(int deviceId, int angle) { return IppLan.get().set(deviceId, "Verticalsliding", angle); }
    @Implementation
    public static boolean fnDmrVerticaltranslation(int deviceId, int angle) { return IppLan.get().set(deviceId, "Verticaltranslation", angle); }
    @Implementation
    public static boolean fnDmrZoomInOut(int deviceId, int angle) { return IppLan.get().set(deviceId, "ZoomInOut", angle); }
    @Implementation
    public static int fnGetDmrDuration(int deviceId) { return IppLan.get().getInt(deviceId, "Duration"); }
    @Implementation
    public static int fnGetDmrTime(int deviceId) { return IppLan.get().getInt(deviceId, "Time"); }
    @Implementation
    public static int fnGetDmrVolume(int deviceId) { return IppLan.get().getInt(deviceId, "Volume"); }
    @Implementation
    public static String fnGetDmrPlayInfo(int deviceId) { return IppLan.get().getString(deviceId, "PlayInfo"); }
    @Implementation
    public static String fnGetDmrURI(int deviceId) { return IppLan.get().getString(deviceId, "URI"); }
    @Implementation
    public static boolean fnSetDmrPICURI(int deviceId, String pictureUrl, byte[] pictureSource, int appPrivateParameterType) { return IppLan.get().set(deviceId, "PICURI", pictureUrl); }
    @Implementation
    public static boolean fnSetDmrState(int deviceId, int state) { return IppLan.get().set(deviceId, "State", state); }
    @Implementation
    public static boolean fnSetDmrTime(int deviceId, int SekMode) { return IppLan.get().set(deviceId, "Time", SekMode); }
    @Implementation
    public static boolean fnSetDmrVolume(int deviceId, int volume) { return IppLan.get().set(deviceId, "Volume", volume); }
    @Implementation
    public static boolean fnSetDmrURI(int deviceId, String uri) { return IppLan.get().set(deviceId, "URI", uri); }
    @Implementation
    public static String fnHOCOGetHeaterStatus(int deviceId) { return IppLan.get().heaterStatus(deviceId); }
    @Implementation
    public static String fnHOCOGetPowerStatus(int deviceId) { return IppLan.get().getString(deviceId, "Power"); }
    @Implementation
    public static String fnHOCOGetVerifyCode(int deviceId) { return IppLan.get().getString(deviceId, "VerifyCode"); }
    @Implementation
    public static IppHocoStatus fnHOCOGetHighStatus(int deviceId) { return IppLan.get().hocoStatus(deviceId); }
    @Implementation
    public static IppHocoStatus fnHOCOGetStatus(int deviceId) { return IppLan.get().hocoStatus(deviceId); }
    @Implementation
    public static IppDtime fnHOCOGetTime(int deviceId) { return IppLan.get().time(deviceId); }
    @Implementation
    public static void fnHOCOSendCommand(int deviceId, String code) { IppLan.get().command(deviceId, code); }
    @Implementation
    public static boolean fnHOCOSendRecipe(int deviceId, String id) { return IppLan.get().set(deviceId, "Recipe", id); }
    @Implementation
    public static boolean fnHOCOSetActiveCode(int deviceId, String code) { return IppLan.get().set(deviceId, "ActiveCode", code); }
    @Implementation
    public static boolean fnHOCOSetBSSID(int deviceId, String bssid) { return IppLan.get().set(deviceId, "BSSID", bssid); }
    @Implementation
    public static boolean fnHOCOSetNickName(int deviceId, String name) { return IppLan.get().set(deviceId, "NickName", name); }
    @Implementation
    public static boolean fnHOCOSetSSID(int deviceId, String ssid) { return IppLan.get().set(deviceId, "SSID", ssid); }
    @Implementation
    public static boolean fnHOCOSetWifiPwd(int deviceId, String pwd) { return IppLan.get().set(deviceId, "WifiPwd", pwd); }
    @Implementation
    public static boolean fnHOCOVerifyCodeChange(int deviceId, String rr) { return IppLan.get().set(deviceId, "VerifyCode", rr); }
    @Implementation
    public static boolean fnHOCOVerifyCodeSend(int deviceId, String rr) { return IppLan.get().set(deviceId, "VerifyCode", rr); }
    @Implementation
    public static boolean fnHOCOSetAutoClean(int deviceId, int mode) { return IppLan.get().set(deviceId, "AutoClean", mode); }
    @Implementation
    public static boolean fnHOCOSetIllumination(int deviceId, int Illumination) { return IppLan.get().set(deviceId, "Illumination", Illumination); }
    @Implementation
    public static boolean fnHOCOSetPower(int deviceId, int Power) { return IppLan.get().set(deviceId, "Power", Power); }
    @Implementation
    public static boolean fnHOCOSetSteamClean(int deviceId, int mode) { return IppLan.get().set(deviceId, "SteamClean", mode); }
    @Implementation
    public static boolean fnHOCOSetWifiMode(int deviceId, int mode) { return IppLan.get().set(deviceId, "WifiMode", mode); }
    @Implementation
    public static boolean fnHOCOSetWind(int deviceId, int Power) { return IppLan.get().set(deviceId, "Wind", Power); }
    @Implementation
    public static boolean fnHOCOSetWindBySmoke(int deviceId, int Power) { return IppLan.get().set(deviceId, "WindBySmoke", Power); }
    @Implementation
    public static boolean fnHOCOSetWindLeft(int deviceId, int Power) { return IppLan.get().set(deviceId, "WindLeft", Power); }
    @Implementation
    public static boolean fnHOCOSetWindRight(int deviceId, int Power) { return IppLan.get().set(deviceId, "WindRight", Power); }
    @Implementation
    public static boolean fnHOCOSetWindSync(int deviceId, int mode) { return IppLan.get().set(deviceId, "WindSync", mode); }
    @Implementation
    public static boolean fnHOCOSetFireLevel(int deviceId, int Cooker_index, int Power) { return IppLan.get().set(deviceId, "FireLevel" + Cooker_index, Power); }
    @Implementation
    public static boolean fnHOCOSetFireTime(int deviceId, int Cooker_index, List<IppCOTime> time, String recipe_id) { return IppLan.get().set(deviceId, "Recipe" + Cooker_index, String.valueOf(recipe_id)); }
    @Implementation
    public static boolean fnHOCOSetLowFireTime(int deviceId, int Cooker_index, List<IppCOTime> time, String recipe_id) { return IppLan.get().set(deviceId, "Recipe" + Cooker_index, String.valueOf(recipe_id)); }

}
