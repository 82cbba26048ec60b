/*
 * Models one air conditioner on top of the IppDevice base. It mirrors the unit's settings and
 * readings in public fields and forwards each control or query to static native methods in
 * IppCoreJni, keyed by the inherited mDeviceID. Most setters and getters branch on the inherited
 * mProtocolType, and only IPP_LAN reaches the native layer; other values skip it and fall back to
 * a cached field, zero, null or false. Setters write their field only after the native call
 * returns true, so the fields hold the last acknowledged value rather than the last requested one.
 * Getters come in three styles: return the live value uncached, cache then return, or cache on LAN
 * but return zero or null otherwise.
 */
package com.syvovio.ippmodel;

import android.util.Log;

import com.syvovio.ippctrl.IAirConditionnerFunsets;
import com.syvovio.ippjni.IppCoreJni;

/**
 * The protocol type, device ID and function mask read throughout are inherited rather than
 * declared here, so every method depends on the IppDevice constructor having set them first.
 */
public class IppAirConditionner extends IppDevice implements
		IAirConditionnerFunsets {
	/**
	 * Written by the constructor, by setTemprature after a true native result, and by
	 * getTempratureInt on LAN; getTemprature on LAN reads the device directly and never refreshes
	 * this field.
	 */
	public double mTemprature;
	/**
	 * This field and the two fan direction fields below are seeded by the constructor and then
	 * changed only by their setters; their LAN getters return live values without writing back
	 * here.
	 */
	public int mFanSpeedMode;
	public int mFanDirectionHMode;
	public int mFanDirectionVMode;
	/**
	 * Set only by the constructor and printed by toString; no setter or getter in this class reads
	 * or writes it afterwards.
	 */
	public int mDryerMode;
	/**
	 * Distinct from mActualAssistentHot: both are driven by the same native calls, but each setter
	 * and getter pair updates only its own field.
	 */
	public int mAsistentHot;
	/**
	 * Written by the constructor and by setPowerMode; getPowerMode on LAN asks the device and
	 * leaves this value as it was.
	 */
	public int mPowerMode;
	public int mWorkMode;
	public int mFullAutomatic;
	public int mFreshAir;
	public int mSleep;
	public int mAntiCondensation;
	/**
	 * The timing status and time fields here are written by the constructor and their setters
	 * only; mTimingPowerON and mTimingPowerOff further down are separate fields with their own
	 * accessors.
	 */
	public int mTimingPowerOnStatus;
	public int mPowerOnTime;
	public int mTimingShutDonwStatus;
	public int mShutDonwTime;
	public int mWindAsPeopleMove;
	/**
	 * Written by the constructor and by getRoomTemperatureInt on LAN, which stores an integer
	 * reading here; getRoomTemperature on LAN bypasses it.
	 */
	public double mRoomTemperature;
	/**
	 * Written by the constructor and by GetElecCurrentInt on LAN; getElecCurrent returns the live
	 * double without caching.
	 */
	public double mElecCurrent;
	/**
	 * These three readings have no setters; they change only through the constructor, and their
	 * LAN getters return live values without updating them.
	 */
	public int mAirQuality;
	public int mIllumination;
	public int mHumidity;
	public int mIntelligentMode;
	public int mAirQualityLevel;
	public int mFilterReplaceTime;
	/**
	 * Written by the constructor and by getOutdoorTemperatureInt on LAN; getOutdoorTemperature on
	 * LAN prints and returns the live value without storing it.
	 */
	public double mOutdoorTemperature;
	/**
	 * Both power totals are seeded by the constructor and overwritten by their getters on each LAN
	 * call, so off LAN they keep the last value fetched.
	 */
	public int mAvaragePower;
	public int mTotalPower;
	/**
	 * Not set by the constructor; starts at 0 until getAcWifiMode runs on LAN.
	 */
	public int mWifiMode;
	/**
	 * Written only by setResetWifiAP after a true native result; no getter in this class reads it.
	 */
	public int mwifiAP;
	/**
	 * Filled by getAcType, so it holds the type string from the native layer rather than a
	 * software version.
	 */
	public String mVersion;
	public String mSocVersion;
	public String mSerialNumber;
	public String mAcCameraIP;
	public String mSoftwareVersion;
	/**
	 * This field and every field below it up to mPMLevel are left out of the constructor, so they
	 * start at 0, 0.0 or null until a setter or LAN getter writes them.
	 */
	public int mLowSignalNoise;
	public int mEnergySaving;
	public int mLightSensation;
	public int mManualWork;
	public int mUNManed;
	public int mTimingPowerON;
	public int mTimingPowerOff;
	/**
	 * Read and written through the same native assistant-heat calls as mAsistentHot, but only by
	 * getActualAssistentHot and setActualAssistentHot.
	 */
	public int mActualAssistentHot;
	public int mAlarmCameralState;
	public int mAlarmTimeBegin;
	public int mAlarmTimeEnd;
	public int mVoiceRemindSwitchState;
	public int mConnectedLowConsumptionMode;
	public String mVoiceContent;
	/**
	 * Shared by getPower and getPowerInt; whichever ran last on LAN decides what the other returns
	 * off LAN.
	 */
	public double mGetPower;
	/**
	 * Written only by setSystermTime after a true native result; nothing in this class reads it
	 * back.
	 */
	public int mSystermTime;
	public int mFilterState;
	public int mFilterTime;
	public int mNobodyState;
	public int mFilterMode;
	public int mFixWindMode;
	public int mChildPrect;
	public int mComfortAdj;
	public int mPopDynident;
	public int mVipMode;
	public int mVipModeAngle1;
	public int mVipModeAngle2;
	public int mVipModeAngle3;
	public int mVipModeAngle4;
	public int mAdapterMode;
	public int mChildKickQuilt;
	public int mChildLock;
	/**
	 * Shared by getIRArrayParameters and getFunctionStatus, so each call overwrites the string the
	 * other stored.
	 */
	public String mIRlist;
	public int mAutoAirFresh;
	/**
	 * The only float field, so the air freshening time keeps the float precision of the native
	 * setter and getter.
	 */
	public float mAirFreshTime;
	public int mAirFreshLast;
	public int mAutoPMRange;
	public int mPMLevel;

	/**
	 * The voice fields are written only by their getters; setVoiceType, setVoiceVolume and
	 * setVoiceSwitch forward to native code and leave these untouched.
	 */
	public String voiceType;
	public int voiceVolume;
	public int voiceSwitch;
	
	/**
	 * Takes the air conditioner state plus the identity and connection data that IppDevice needs.
	 * The order differs from the super call, so arguments must be matched by name, not position.
	 * The identity arguments go up first, and then the local state is copied. Fields not listed
	 * keep their Java defaults.
	 */
	public IppAirConditionner(int mPowerMode,double mTemprature, int mFanSpeedMode,
								int mFanDirectionHMode, int mFanDirectionVMode,
								int DryerMode, int mAsistentHot, int mWorkMode, int mState,
								long mFunsetCode, String mDeviceID, String mPassword,
								String mPlaceID, String mIp, int mProtocolType,int mDevicePort,
								String mLocalID, String mSName,String mVName,
								String mStoreID, int mFullAutomatic, int mFreshAir,
								int mSleep, int mAntiCondensation, int mTimingPowerOnStatus,
								int mPowerOnTime, int mTimingShutDonwStatus,
								int mShutDonwTime, int mWindAsPeopleMove,
								double mRoomTemperature, double mElecCurrent,
								int mAirQuality, int AirIllumination, int mHumidity,
								int mIntelligentMode, int mAirQualityLevel,
								int mFilterReplaceTime, double mOutdoorTemperature
								,int mAvaragePower, int mTotalPower,int mDeviceSubType,String mIMEI,int mDeviceType,String mDeviceName
								) {
		// The super call must come first in Java, so the inherited protocol type and device ID are
		// in place before any state below is copied.
		super(mDeviceName,mIMEI, mDeviceType, mDeviceSubType, mState, mFunsetCode, mDeviceID, mPassword,
				mPlaceID, mIp, mProtocolType,mDevicePort, mLocalID, mSName, mVName,mStoreID);
		// Most parameters shadow a field of the same name, so each assignment needs this.; without
		// it the parameter would be assigned to itself and the field would stay at its default.
		this.mTemprature = mTemprature;
		this.mFanDirectionHMode = mFanDirectionHMode;
		this.mFanDirectionVMode = mFanDirectionVMode;
		this.mFanSpeedMode = mFanSpeedMode;
		// The parameter lacks the m prefix, so the dryer mode argument maps to mDryerMode here.
		this.mDryerMode = DryerMode;
		this.mAsistentHot = mAsistentHot;
		this.mPowerMode = mPowerMode;
		this.mWorkMode = mWorkMode;
		this.mFullAutomatic = mFullAutomatic;
		this.mFreshAir = mFreshAir;
		this.mSleep = mSleep;
		this.mAntiCondensation = mAntiCondensation;
		this.mTimingPowerOnStatus = mTimingPowerOnStatus;
		this.mPowerOnTime = mPowerOnTime;
		this.mTimingShutDonwStatus = mTimingShutDonwStatus;
		this.mShutDonwTime = mShutDonwTime;
		this.mWindAsPeopleMove = mWindAsPeopleMove;
		this.mRoomTemperature = mRoomTemperature;
		this.mElecCurrent = mElecCurrent;
		this.mAirQuality = mAirQuality;
		// The illumination argument is named AirIllumination but is stored in mIllumination.
		this.mIllumination = AirIllumination;
		this.mHumidity = mHumidity;
		this.mIntelligentMode = mIntelligentMode;
		this.mAirQualityLevel = mAirQualityLevel;
		this.mFilterReplaceTime = mFilterReplaceTime;
		this.mOutdoorTemperature = mOutdoorTemperature;
		this.mAvaragePower=mAvaragePower; 
		this.mTotalPower=mTotalPower;
	}
	
	/**
	 * Sends the new target temperature only when the protocol is IPP_LAN. IPP_WAN and any other
	 * value fall through to false without contacting the device, and the cached value is kept.
	 */
	@Override
	public boolean setTemprature(double mTemprature) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetTemprature(
					mDeviceID, mTemprature)) {
				// Updating only after the native call reports true keeps mTemprature in step with
				// the device; a refused change leaves the previous value in place.
				this.mTemprature = mTemprature;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		// One false result covers both a native refusal and a non-LAN protocol, so callers cannot
		// tell the two apart.
		return false;
	}

	/**
	 * Same send-then-cache pattern: the fan speed reaches the device only on IPP_LAN, and
	 * mFanSpeedMode changes only when the native call returns true.
	 */
	@Override
	public boolean setFanSpeedMode(int mSpeedMode) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetFanSpeedMode(
					mDeviceID , mSpeedMode)) {
				this.mFanSpeedMode = mSpeedMode;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * Horizontal fan direction; cached in mFanDirectionHMode only after a true native result on
	 * IPP_LAN.
	 */
	@Override
	public boolean setFanDirectionHMode(int mDirectionHMode) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetFanDirectionHMode(
					mDeviceID , mDirectionHMode)) {
				this.mFanDirectionHMode = mDirectionHMode;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * Vertical fan direction; follows the same LAN-only, cache-on-success rule as the horizontal
	 * variant.
	 */
	@Override
	public boolean setFanDirectionVMode(int mDirectionVMode) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetFanDirectionVMode(
					mDeviceID , mDirectionVMode)) {
				this.mFanDirectionVMode = mDirectionVMode;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * Writes mAsistentHot on success; setActualAssistentHot calls the same native setter but
	 * records the value in a different field.
	 */
	@Override
	public boolean setAsistentHot(int mAsistentHot) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetAsistentHot(
					mDeviceID , mAsistentHot)) {
				this.mAsistentHot = mAsistentHot;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * On LAN it returns the device's value directly without writing mTemprature. On any other
	 * protocol it returns the cache, which reflects the constructor, the last successful
	 * setTemprature or the last getTempratureInt.
	 */
	@Override
	public double getTemprature() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetTemprature(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return this.mTemprature;
	}

	/**
	 * Uses the same native getter as getFanSpeedMode further down, so both return identical
	 * results; off LAN both return mFanSpeedMode.
	 */
	@Override
	public int getFunSpeedMode() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetFanSpeedMode(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return this.mFanSpeedMode;
	}

	/**
	 * Live horizontal direction on LAN; otherwise the cached value from the constructor or the
	 * last successful setter.
	 */
	@Override
	public int getFanDirectionHMode() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetFanDirectionHMode(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return mFanDirectionHMode;
	}

	/**
	 * Live vertical direction on LAN; the cache is not refreshed by this call.
	 */
	@Override
	public int getFanDirectionVMode() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetFanDirectionVMode(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mFanDirectionVMode;
	}

	/**
	 * Reads through the same native getter as getActualAssistentHot, but returns mAsistentHot
	 * rather than mActualAssistentHot when not on LAN.
	 */
	@Override
	public int getAsistentHot() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetAsistentHot(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return mAsistentHot;
	}

	/**
	 * The native call used here is IppCoreJni.setPowerMode, not an fnAC-prefixed name, unlike the
	 * other setters in this class.
	 */
	@Override
	public boolean setPowerMode(int mPowerMode) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.setPowerMode(
					mDeviceID , mPowerMode)) {
				this.mPowerMode = mPowerMode;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * Live power mode on LAN without caching; otherwise the constructor or setPowerMode value.
	 */
	@Override
	public int getPowerMode() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetPowerMode(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return mPowerMode;
	}

	/**
	 * Treats funsetCode as a bit mask and reports whether all of its bits are present in the
	 * inherited mFunctionID.
	 */
	@Override
	public boolean isFunctionEnable(long funsetCode, long functionIdentifity) {
		// Example: funsetCode 0b0101 with mFunctionID 0b1101 gives 0b0101, equal to funsetCode, so
		// true; funsetCode 0b0011 gives 0b0001, so false. A funsetCode of 0 always yields true.
		return ((funsetCode & mFunctionID) == funsetCode);
	}

	@Override
	public boolean setWorkMode(int mWorkMode) {
		if (mProtocolType == IppConstractData.IPP_LAN) {		
			if (IppCoreJni.fnACSetWorkMode(
					mDeviceID , mWorkMode)) {
				this.mWorkMode = mWorkMode;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return false;
	}

	@Override
	public int getWorkMode() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetWorkMode(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mWorkMode;
	}

	/**
	 * Builds the text from cached fields only and makes no native calls, so it shows the last
	 * known state rather than the live device state. Only the mode, power, temperature, fan and
	 * heating fields are appended to the base description.
	 */
	@Override
	public String toString() {
		return super.toString() + '\n' + " mWorkMode = " + mWorkMode
				+ " mPowerMode = " + mPowerMode + " mTemprature = "
				+ mTemprature + " mFanSpeedMode = " + mFanSpeedMode
				+ " mFanDirectionHMode = " + mFanDirectionHMode
				+ " mFanDirectionVMode = " + mFanDirectionVMode
				+ " mDryerMode = " + mDryerMode + " mAsistentHot = "
				+ mAsistentHot;
	}

	/**
	 * Full-automatic flag; sent only on IPP_LAN and cached in mFullAutomatic when the device
	 * accepts it.
	 */
	@Override
	public boolean setFullAutomatic(int mFullAutomatic) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetFullAutomatic(
					mDeviceID, mFullAutomatic)) {
				this.mFullAutomatic = mFullAutomatic;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return false;
	}

	/**
	 * Fresh-air setting; a false return leaves mFreshAir at its earlier value.
	 */
	@Override
	public boolean setFreshAir(int mFreshAir) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetFreshAir(
					mDeviceID, mFreshAir)) {
				this.mFreshAir = mFreshAir;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return false;
	}

	/**
	 * The argument is named mSleepMode but is stored in mSleep, the field getSleep falls back to
	 * off LAN.
	 */
	@Override
	public boolean setSleep(int mSleepMode) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetSleep(
					mDeviceID, mSleepMode)) {
				this.mSleep = mSleepMode;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * Anti-condensation switch; same LAN-only, update-on-true behaviour.
	 */
	@Override
	public boolean setAntiCondensation(int mAntiCondensation) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetAntiCondensation(
					mDeviceID , mAntiCondensation)) {
				this.mAntiCondensation = mAntiCondensation;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * Timing power-on status; stored in mTimingPowerOnStatus, which is separate from
	 * mTimingPowerON used by setTimingPowerOn.
	 */
	@Override
	public boolean setTimingPowerOnStatus(int mTimingPowerOnStatus) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetTimingPowerOnStatus(
					mDeviceID , mTimingPowerOnStatus)) {
				this.mTimingPowerOnStatus = mTimingPowerOnStatus;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return false;
	}

	/**
	 * Timing shutdown status; cached only after a true native result.
	 */
	@Override
	public boolean setTimingShutDonwStatus(int mTimingShutDonwStatus) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetTimingShutDonwStatus(
					mDeviceID , mTimingShutDonwStatus)) {
				this.mTimingShutDonwStatus = mTimingShutDonwStatus;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return false;
	}

	/**
	 * Power-on time value; mPowerOnTime is only overwritten once the device accepts it.
	 */
	@Override
	public boolean setPowerOnTime(int mPowerOnTime) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetPowerOnTime(
					mDeviceID , mPowerOnTime)) {
				this.mPowerOnTime = mPowerOnTime;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return false;
	}

	/**
	 * Shutdown time value; same pattern as setPowerOnTime.
	 */
	@Override
	public boolean setShutDonwTime(int mShutDonwTime) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetShutDonwTime(
					mDeviceID , mShutDonwTime)) {
				this.mShutDonwTime = mShutDonwTime;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return false;
	}

	/**
	 * Cached in mWindAsPeopleMove on a true result; getWindAsPeopleMove on LAN re-reads the device
	 * anyway.
	 */
	@Override
	public boolean setWindAsPeopleMove(int mWindAsPeopleMove) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetWindAsPeopleMove(
					mDeviceID, mWindAsPeopleMove)) {
				this.mWindAsPeopleMove = mWindAsPeopleMove;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return false;
	}

	/**
	 * Intelligent mode; the field changes only when the native call succeeds on LAN.
	 */
	@Override
	public boolean setIntelligentMode(int mIntelligentMode) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetIntelligentMode(
					mDeviceID , mIntelligentMode)) {
				this.mIntelligentMode = mIntelligentMode;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * This getter and the ones that follow up to getFilterReplaceTime return the native value on
	 * LAN without caching it. On other protocols they fall back to the field.
	 */
	@Override
	public int getFullAutomatic() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetFullAutomatic(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mFullAutomatic;
	}

	@Override
	public int getFreshAir() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetFreshAir(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mFreshAir;
	}

	@Override
	public int getSleep() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetSleep(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return mSleep;
	}

	@Override
	public int getAntiCondensation() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetAntiCondensation(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return mAntiCondensation;
	}

	@Override
	public int getTimingPowerOnStatus() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetTimingPowerOnStatus(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mTimingPowerOnStatus;
	}

	@Override
	public int getTimingShutDonwStatus() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetTimingShutDonwStatus(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mTimingShutDonwStatus;
	}

	@Override
	public int getPowerOnTime() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetPowerOnTime(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return mPowerOnTime;
	}

	@Override
	public int getShutDonwTime() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetShutDonwTime(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return mShutDonwTime;
	}

	@Override
	public int getWindAsPeopleMove() {

		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetWindAsPeopleMove(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mWindAsPeopleMove;
	}

	/**
	 * On LAN it returns the native double directly; getRoomTemperatureInt is the variant that
	 * stores its reading in mRoomTemperature.
	 */
	@Override
	public double getRoomTemperature() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetRoomTemperature(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return mRoomTemperature;
	}

	/**
	 * The live double is not written back, so GetElecCurrentInt is the only method that updates
	 * mElecCurrent after construction.
	 */
	@Override
	public double getElecCurrent() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetElecCurrent(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return mElecCurrent;
	}

	/**
	 * These sensor getters have no setter, so off LAN they keep returning the constructor's value
	 * for the life of the object.
	 */
	@Override
	public int getAirQuality() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetAirQuality(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return mAirQuality;
	}

	@Override
	public int getIllumination() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetIllumination(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mIllumination;
	}

	@Override
	public int getHumidity() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetHumidity(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return mHumidity;
	}

	@Override
	public int getIntelligentMode() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetIntelligentMode(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mIntelligentMode;
	}

	@Override
	public int getAirQualityLevel() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetAirQualityLevel(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mAirQualityLevel;
	}

	/**
	 * Off LAN it returns the constructor value; setResetFilterReplaceTime does not update this
	 * field.
	 */
	@Override
	public int getFilterReplaceTime() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetFilterReplaceTime(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return mFilterReplaceTime;
	}

	/**
	 * Has no IPP_WAN branch: on LAN it fetches, prints to standard output and returns the value
	 * without caching; on every other protocol it returns mOutdoorTemperature.
	 */
	@Override
	public double getOutdoorTemperature() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			double tmp =IppCoreJni.fnACGetOutdoorTemperature(mDeviceID);
			System.out.println("  IPPLAN getOutdoorTemperature"+tmp);
			return tmp;
		}
		return mOutdoorTemperature;
	}

	/**
	 * Same native getter as getFunSpeedMode; any protocol other than IPP_LAN returns the cached
	 * speed.
	 */
	@Override
	public int getFanSpeedMode() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACGetFanSpeedMode(mDeviceID);
		}
		return mFanSpeedMode;
	}

	/**
	 * Makes no protocol check, so the native call runs for any protocol type, and no field is
	 * updated, so mFilterReplaceTime is unchanged whatever the result.
	 */
	@Override
	public boolean setResetFilterReplaceTime(int mReplaceTime) {
		return IppCoreJni.fnACSetResetFilterReplaceTime(
				mDeviceID, mReplaceTime);
	}

	/**
	 * Sends the SSID for any protocol type and keeps no local copy; the return value is the native
	 * result as is.
	 */
	@Override
	public boolean setWIFISSID(String mWIFISSID) {
		return IppCoreJni.fnACSetWIFISSID(
				mDeviceID, mWIFISSID);
	}

	/**
	 * Like setWIFISSID, this forwards the password for any protocol and stores nothing in this
	 * object.
	 */
	@Override
	public boolean setWIFIPWD(String mWIFIPWD) {
		return IppCoreJni.fnACSetWIFIPWD(
				mDeviceID, mWIFIPWD);
	}

	/**
	 * Forwards the code for any protocol type; nothing is cached, so the code cannot be read back
	 * from this object.
	 */
	@Override
	public boolean setActivatonCode(String mActivatonCode) {
		return IppCoreJni.fnACSetActivatonCode(
				mDeviceID, mActivatonCode);
	}

	/**
	 * Caches the LAN reading before returning it, so on any other protocol the last fetched total
	 * (or the constructor value) comes back.
	 */
	@Override
	public int getTotalPower() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mTotalPower=IppCoreJni.fnACGetTotalPower(mDeviceID);
		} 
		return mTotalPower;
	}
	
	/**
	 * Same cache-then-return pattern as getTotalPower for the average.
	 */
	@Override
	public int getAvaragePower() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mAvaragePower=IppCoreJni.fnACGetAvaragePower(mDeviceID);
		} 
		return mAvaragePower;
	}

	/**
	 * This getter and the ones that follow up to getConnectedLowConsumptionMode store the native
	 * value in their field on LAN and return that field. Off LAN the field is returned as it
	 * stands, which is 0 or null if nothing was ever fetched.
	 */
	@Override
	public int getAcWifiMode() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mWifiMode=IppCoreJni.fnACGetWIFIMode(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mWifiMode;
	}

	/**
	 * Stores the native type string in mVersion, the field whose name does not match this getter.
	 */
	@Override
	public String getAcType() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mVersion=IppCoreJni.fnACGetType(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mVersion;
	}

	@Override
	public String getAcSocVersion() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mSocVersion=IppCoreJni.fnACGetSocVersion(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mSocVersion;
	}

	/**
	 * May return null off LAN if the serial number was never fetched, because mSerialNumber is not
	 * set by the constructor.
	 */
	@Override
	public String getAcSerialNumber() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mSerialNumber=IppCoreJni.fnACGetSerialNumber(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mSerialNumber;
	}

	@Override
	public String getAcCameraIP() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mAcCameraIP=IppCoreJni.fnACGetCameraIP(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mAcCameraIP;
	}

	@Override
	public String getSoftwareVersion() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mSoftwareVersion=IppCoreJni.fnACGetSoftwareVersion(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mSoftwareVersion;
	}

	@Override
	public int getAcLowSignalNoise() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mLowSignalNoise=IppCoreJni.fnACGetLowSignalNoise(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mLowSignalNoise;
	}

	@Override
	public int getAcEnergySaving() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mEnergySaving=IppCoreJni.fnACGetEnergySaving(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mEnergySaving;
	}

	@Override
	public int getAcLightSensation() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mLightSensation=IppCoreJni.fnACGetLightSensation(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mLightSensation;
	}

	@Override
	public int getManualWork() {
		if (mProtocolType == IppConstractData.IPP_LAN) {		
			mManualWork=IppCoreJni.fnACGetManualWork(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mManualWork;
	}

	@Override
	public int getUNManed() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mUNManed=IppCoreJni.fnACGetUNManed(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mUNManed;
	}

	@Override
	public int getTimingPowerOn() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mTimingPowerON=IppCoreJni.fnACGetTimingPowerOn(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mTimingPowerON;
	}

	@Override
	public int getTimingPowerOff() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mTimingPowerOff=IppCoreJni.fnACGetTimingPowerOff(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mTimingPowerOff;
	}

	/**
	 * Shares the native getter with getAsistentHot but caches into mActualAssistentHot, leaving
	 * mAsistentHot untouched.
	 */
	@Override
	public int getActualAssistentHot() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mActualAssistentHot=IppCoreJni.fnACGetAsistentHot(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mActualAssistentHot;
	}

	@Override
	public int getAlarmCameralSwitchState() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mAlarmCameralState=IppCoreJni.fnACGetAlarmCameralSwitchState(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mAlarmCameralState;
	}

	@Override
	public int getAlarmTimeBegin() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mAlarmTimeBegin=IppCoreJni.fnACGetAlarmTimeBegin(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mAlarmTimeBegin;
	}

	@Override
	public int getAlarmTimeEnd() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mAlarmTimeEnd=IppCoreJni.fnACGetAlarmTimeEnd(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mAlarmTimeEnd;
	}

	@Override
	public int getVoiceRemindSwitchState() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mVoiceRemindSwitchState=IppCoreJni.fnACGetVoiceRemindSwitchState(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mVoiceRemindSwitchState;
	}

	@Override
	public int getConnectedLowConsumptionMode() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mConnectedLowConsumptionMode=IppCoreJni.fnACGetConnectedLowConsumptionMode(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mConnectedLowConsumptionMode;
	}

	/**
	 * Caches into mGetPower, the same field getPowerInt writes, so the two stay in step with
	 * whichever ran last on LAN.
	 */
	@Override
	public double getPower() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mGetPower=IppCoreJni.fnACGetPower(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return mGetPower;
	}

	/**
	 * Writes a log line under the tag "test" before the protocol check, then follows the usual
	 * LAN-only, cache-on-true pattern.
	 */
	@Override
	public boolean setLowSignalNoise(int mLowSignalNoise) {
		
		Log.d("test","hhh");
		if(mProtocolType == IppConstractData.IPP_LAN) {
			if(IppCoreJni.fnACSetLowSignalNoise(mDeviceID , mLowSignalNoise)) {
				// Logged only on success, just before the cache is updated.
				Log.d("test","onoff");
				this.mLowSignalNoise = mLowSignalNoise;
				return true;
			}
		}else if(mProtocolType == IppConstractData.IPP_WAN) {
		}
		return false;
	}

	@Override
	public boolean setEnergySaving(int mEnergySaving) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetEnergySaving(
					mDeviceID, mEnergySaving)) {
				this.mEnergySaving = mEnergySaving;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * The protocol check guards only the first log line. The native call below runs for every
	 * protocol type, so the setting is sent and cached even when not on IPP_LAN.
	 */
	@Override
	public boolean setLightSensation(int mLightSensation) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			Log.e("setLightSensation IppAirConDitioner", "before "); 
		}
		// The outcome decides the return value and the mLightSensation update, whatever
		// mProtocolType holds.
		if (IppCoreJni.fnACSetLightSensation(
				mDeviceID , mLightSensation)) {
			Log.e("setLightSensation IppAirConDitioner", "after"); 
			this.mLightSensation = mLightSensation;
			return true;
		}
		return false;
	}

	/**
	 * Manual work flag; LAN-only and cached on a true result.
	 */
	@Override
	public boolean setManualWork(int mManualWork) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetManualWork(
					mDeviceID , mManualWork)) {
				this.mManualWork = mManualWork;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * Sets the unmanned flag read back by getUNManed; the cache changes only on success.
	 */
	@Override
	public boolean setUNManed(int mUNManed) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetUNManed(
					mDeviceID, mUNManed)) {
				this.mUNManed = mUNManed;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * Updates mTimingPowerON, which getTimingPowerOn returns off LAN; mTimingPowerOnStatus is a
	 * different field left unchanged.
	 */
	@Override
	public boolean setTimingPowerOn(int mTimingPowerOn) {			
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetTimingPowerOn(
					mDeviceID, mTimingPowerOn)) {
				this.mTimingPowerON = mTimingPowerOn;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * Updates mTimingPowerOff on success; the shutdown status and time fields are not touched.
	 */
	@Override
	public boolean setTimingPowerOff(int mTimingPowerOff) {	
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetTimingPowerOff(
					mDeviceID , mTimingPowerOff)) {
				this.mTimingPowerOff = mTimingPowerOff;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * Calls the same native setter as setAsistentHot but records the value only in
	 * mActualAssistentHot, so after this call mAsistentHot may still hold the older setting.
	 */
	@Override
	public boolean setActualAssistentHot(int mAssistentHot) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetAsistentHot(
					mDeviceID, mAssistentHot)) {
				this.mActualAssistentHot = mAssistentHot;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * Alarm camera switch; stored in mAlarmCameralState, the field its getter caches into.
	 */
	@Override
	public boolean setAlarmCameralSwitchState(int mCameralSwitchState) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetAlarmCameralSwitchState(
					mDeviceID, mCameralSwitchState)) {
				this.mAlarmCameralState = mCameralSwitchState;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * The alarm window start and end are set independently, and nothing here checks that the begin
	 * value precedes the end value.
	 */
	@Override
	public boolean setAlarmTimeBegin(int mAlarmTimeBegin) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetAlarmTimeBegin(
					mDeviceID, mAlarmTimeBegin)) {
				this.mAlarmTimeBegin = mAlarmTimeBegin;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	@Override
	public boolean setAlarmTimeEnd(int mAlarmTimeEnd) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetAlarmTimeEnd(
					mDeviceID , mAlarmTimeEnd)) {
				this.mAlarmTimeEnd = mAlarmTimeEnd;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * The parameter has no m prefix, so this. is optional here, but the field still changes only
	 * after a true native result.
	 */
	@Override
	public boolean setVoiceRemindSwitchState(int VoiceRemindSwitchState) {	
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetVoiceRemindSwitchState(
					mDeviceID, VoiceRemindSwitchState)) {
				this.mVoiceRemindSwitchState = VoiceRemindSwitchState;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	@Override
	public boolean setConnectedLowConsumptionMode(int mLowConsumptionMode) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetConnectedLowConsumptionMode(
					mDeviceID , mLowConsumptionMode)) {
				this.mConnectedLowConsumptionMode = mLowConsumptionMode;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * Stores the value in mwifiAP, which has no getter in this class.
	 */
	@Override
	public boolean setResetWifiAP(int tmpWifiAP) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetResetWifiAP(
					mDeviceID, tmpWifiAP)) {
				this.mwifiAP = tmpWifiAP;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * Caches the content string only after the device accepts it; mVoiceContent has no getter
	 * here.
	 */
	@Override
	public boolean setTransferVoice(String mVoiceContent) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetTransferVoice(
					mDeviceID , mVoiceContent)) {
				this.mVoiceContent = mVoiceContent;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * The time value is passed to native code as an int, and the cache changes only on success.
	 */
	@Override
	public boolean setSystermTime(int SystermTime) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetSystermTime(
					mDeviceID, SystermTime)) {
				this.mSystermTime = SystermTime;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * On LAN the assignment expression caches the reading and returns it in one step. From here
	 * on, getters of this style return 0 off LAN instead of the cached field.
	 */
	@Override
	public int getFilterState() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mFilterState = IppCoreJni.fnACGetFilterState(
					mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		// A zero here is ambiguous: it may be a real reading or a non-LAN protocol, and any cached
		// mFilterState is ignored.
		return 0;
	}

	@Override
	public int getNobodyState() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mNobodyState = IppCoreJni.fnACGetNobodyState(
					mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return 0;
	}

	@Override
	public int getFilterMode() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mFilterMode = IppCoreJni.fnACGetFilterMode(
					mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return 0;
	}

	/**
	 * Filter mode; getFilterMode returns 0 off LAN even after this setter has succeeded.
	 */
	@Override
	public boolean setFilterMode(int mFilterMode) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetFilterMode(
					mDeviceID, mFilterMode)) {
				this.mFilterMode = mFilterMode;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	/**
	 * Writes mFilterTime on success, but getFilterTime off LAN returns 0 rather than this cache.
	 */
	@Override
	public boolean setFilterTime(int mFilterTime) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetFilterTime(
					mDeviceID , mFilterTime)) {
				this.mFilterTime = mFilterTime;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	@Override
	public int getFilterTime() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mFilterTime = IppCoreJni.fnACGetFilterTime(
					mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return 0;
	}

	/**
	 * Fixed wind mode; the same set-on-success and zero-off-LAN pair as the filter mode.
	 */
	@Override
	public boolean setFixWindMode(int mFixWindMode) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetFixWindMode(
					mDeviceID, mFixWindMode)) {
				this.mFixWindMode = mFixWindMode;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	@Override
	public int getFixWindMode() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mFixWindMode = IppCoreJni.fnACGetFixWindMode(
					mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return 0;
	}

	/**
	 * Child protection setting; cached in mChildPrect after a true native result.
	 */
	@Override
	public boolean setChildPrect(int mChildPrect) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetChildPrect(
					mDeviceID, mChildPrect)) {
				this.mChildPrect = mChildPrect;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	@Override
	public int getChildPrect() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mChildPrect = IppCoreJni.fnACGetChildPrect(
					mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return 0;
	}

	/**
	 * Comfort adjustment mode; SetComfortAdjAngle and SetComfortAdjDistance below send related
	 * values without caching them.
	 */
	@Override
	public boolean setComfortAdj(int mComfortAdj) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetComfortAdj(
					mDeviceID, mComfortAdj)) {
				this.mComfortAdj = mComfortAdj;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	@Override
	public int getComfortAdj() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mComfortAdj = IppCoreJni.fnACGetComfortAdj(
					mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return 0;
	}

	/**
	 * Cached in mPopDynident on success; its getter returns 0 off LAN.
	 */
	@Override
	public boolean setPopDynident(int mPopDynident) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetPopDynident(
					mDeviceID, mPopDynident)) {
				this.mPopDynident = mPopDynident;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	@Override
	public int getPopDynident() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mPopDynident = IppCoreJni.fnACGetPopDynident(
					mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return 0;
	}

	/**
	 * The VIP mode flag and the four angle setters that follow each map one argument to one native
	 * call and one cached field.
	 */
	@Override
	public boolean setVipMode(int mVipMode) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetVipMode(
					mDeviceID, mVipMode)) {
				this.mVipMode = mVipMode;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	@Override
	public int getVipMode() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mVipMode = IppCoreJni.fnACGetVipMode(
					mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return 0;
	}

	/**
	 * Angle 1 is stored in mVipModeAngle1; each of the four angles has its own native setter and
	 * getter.
	 */
	@Override
	public boolean setVipModeAngle1(int mVipModeAngle) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetVipModeAngle1(
					mDeviceID, mVipModeAngle)) {
				this.mVipModeAngle1 = mVipModeAngle;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	@Override
	public int getVipModeAngle1() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mVipModeAngle1 = IppCoreJni.fnACGetVipModeAngle1(
					mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return 0;
	}

	@Override
	public boolean setVipModeAngle2(int mVipModeAngle) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetVipModeAngle2(
					mDeviceID, mVipModeAngle)) {
				this.mVipModeAngle2 = mVipModeAngle;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	@Override
	public int getVipModeAngle2() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mVipModeAngle2 = IppCoreJni.fnACGetVipModeAngle2(
					mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return 0;
	}

	@Override
	public boolean setVipModeAngle3(int mVipModeAngle) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetVipModeAngle3(
					mDeviceID , mVipModeAngle)) {
				this.mVipModeAngle3 = mVipModeAngle;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	@Override
	public int getVipModeAngle3() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mVipModeAngle3 = IppCoreJni.fnACGetVipModeAngle3(
					mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return 0;
	}

	@Override
	public boolean setVipModeAngle4(int mVipModeAngle) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetVipModeAngle4(
					mDeviceID, mVipModeAngle)) {
				this.mVipModeAngle4 = mVipModeAngle;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	@Override
	public int getVipModeAngle4() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mVipModeAngle4 = IppCoreJni.fnACGetVipModeAngle4(
					mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return 0;
	}

	/**
	 * Adapter mode; the same LAN-only pattern, with 0 returned by the getter off LAN.
	 */
	@Override
	public boolean setAdapterMode(int mAdapterMode) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetAdapterMode(
					mDeviceID , mAdapterMode)) {
				this.mAdapterMode = mAdapterMode;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return false;
	}

	@Override
	public int getAdapterMode() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mAdapterMode = IppCoreJni.fnACGetAdapterMode(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return 0;
	}

	/**
	 * Read-only status with no setter; cached on LAN, 0 otherwise.
	 */
	@Override
	public int getChildKickQuilt() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mChildKickQuilt = IppCoreJni.fnACGetChildKickQuilt(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {
		}
		return 0;
	}

	/**
	 * Caches into mChildLock; no setter for it exists in this class.
	 */
	@Override
	public int getChildLockMode() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mChildLock = IppCoreJni.fnACGetChildLockMode(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {
		}
		return 0;
	}

	/**
	 * Returns null off LAN. On LAN it writes mIRlist, the same field getFunctionStatus overwrites.
	 */
	@Override
	public String getIRArrayParameters() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mIRlist = IppCoreJni.fnACGetIRArrayParameters(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {
		}
		return null;
	}

	/**
	 * Automatic air freshening flag; the cache changes only when the device accepts it.
	 */
	@Override
	public boolean setAutoAirFresh(int mAutoAirFresh) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetAutoAirFresh(
					mDeviceID , mAutoAirFresh)) {
				this.mAutoAirFresh = mAutoAirFresh;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return false;
	}

	@Override
	public int getAutoAirFresh() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mAutoAirFresh = IppCoreJni.fnACGetAutoAirFresh(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return 0;
	}

	/**
	 * The time is passed to native code as a float and cached with the same precision.
	 */
	@Override
	public boolean setAirFreshTime(float mAirFreshTime) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetAirFreshTime(
					mDeviceID , mAirFreshTime)) {
				this.mAirFreshTime = mAirFreshTime;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}

		return false;
	}

	/**
	 * The literal 0 returned off LAN is widened to 0.0f.
	 */
	@Override
	public float getAirFreshTime() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mAirFreshTime = IppCoreJni.fnACGetAirFreshTime(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return 0;
	}

	/**
	 * Caches into mAirFreshLast; there is no matching setter.
	 */
	@Override
	public int getAirFreshLastTime() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mAirFreshLast = IppCoreJni.fnACGetAirFreshLastTime(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return 0;
	}

	/**
	 * PM range for automatic mode; cached in mAutoPMRange on success.
	 */
	@Override
	public boolean setAutoPMRange(int mAutoPMRange) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			if (IppCoreJni.fnACSetAutoPMRange(
					mDeviceID, mAutoPMRange)) {
				this.mAutoPMRange = mAutoPMRange;
				return true;
			}
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return false;
	}

	@Override
	public int getAutoPMRange() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mAutoPMRange = IppCoreJni.fnACGetAutoPMRange(
					mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {

		}
		return 0;
	}

	/**
	 * Read-only PM level; 0 off LAN, so a caller cannot tell a real zero reading from a non-LAN
	 * device.
	 */
	@Override
	public int getPMLevel() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mPMLevel = IppCoreJni.fnACGetPMLevel(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {
		}
		return 0;
	}

	/**
	 * Stores the status string in mIRlist, replacing any IR array text cached by
	 * getIRArrayParameters; returns null off LAN.
	 */
	@Override
	public String getFunctionStatus() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return mIRlist = IppCoreJni.fnACGetFunctionStatus(mDeviceID);
		} else if (mProtocolType == IppConstractData.IPP_WAN) {
		}
		return null;
	}

	/**
	 * Returns the native result directly and does not set voiceType, so getVoiceType off LAN still
	 * reports the last fetched value, not this one.
	 */
	@Override
	public boolean setVoiceType(String type){
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnsetVoiceType(this.mDeviceID , type);
		}else if(mProtocolType==IppConstractData.IPP_WAN){
			
		}
		return false;
		
	}
	/**
	 * Forwards the volume without caching; voiceVolume changes only through getVoiceVolume.
	 */
	@Override
	public boolean setVoiceVolume(int volume){
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnsetVoiceVolume(this.mDeviceID , volume);
		}else if(mProtocolType==IppConstractData.IPP_WAN){
			
		}
		return false;
	}
	/**
	 * Same pass-through as the other voice setters: no field update and false off LAN.
	 */
	@Override
	public boolean setVoiceSwitch(int switch_voiceSwtich){
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnsetVoiceSwitch(this.mDeviceID , switch_voiceSwtich);
		}else if(mProtocolType==IppConstractData.IPP_WAN){
			
		}
		return false;
	}

	/**
	 * Caches the LAN result in voiceType; off LAN it returns that cache, which is null until
	 * fetched.
	 */
	@Override
	public String getVoiceType(){
		if (mProtocolType == IppConstractData.IPP_LAN) {
			voiceType=IppCoreJni.fngetVoiceType(this.mDeviceID);
		}else if(mProtocolType==IppConstractData.IPP_WAN){
			
		}
		return voiceType;		
	}
	/**
	 * Caches the volume on LAN; otherwise returns the last fetched value, initially 0.
	 */
	@Override
	public int getVoiceVolume(){
		if (mProtocolType == IppConstractData.IPP_LAN) {
			voiceVolume=IppCoreJni.fngetVoiceVolume(this.mDeviceID);
		}else if(mProtocolType==IppConstractData.IPP_WAN){
			
		}
		return voiceVolume;
	}
	/**
	 * Caches the switch state on LAN; otherwise returns the last fetched value.
	 */
	@Override
	public int getVoiceSwitch(){
		if (mProtocolType == IppConstractData.IPP_LAN) {
			voiceSwitch=IppCoreJni.fngetVoiceSwitch(this.mDeviceID);
		}else if(mProtocolType==IppConstractData.IPP_WAN){
			
		}
		return voiceSwitch;
	}

	/**
	 * Unlike setTemprature, a successful call does not update mTemprature, so the cache reflects
	 * this change only after a later getter call.
	 */
	@Override
	public boolean setTempratureInt(int temul) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACSetTempratureInt(this.mDeviceID, temul);
		}else if(mProtocolType==IppConstractData.IPP_WAN){
			
		}
		return false;
	}

	/**
	 * Stores the LAN reading in the double field mTemprature, so it also becomes the value
	 * getTemprature returns off LAN.
	 */
	@Override
	public int getTempratureInt() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mTemprature = IppCoreJni.fnACGetTempratureInt(this.mDeviceID);
		}else if(mProtocolType==IppConstractData.IPP_WAN){
			
		}
		// The cast truncates toward zero. Off LAN the field may still hold a fractional value from
		// setTemprature: 26.9 gives 26, and -0.5 gives 0.
		return (int)mTemprature;
	}

	/**
	 * Writes the reading into mRoomTemperature, then casts it back, so a fractional cache from the
	 * constructor is truncated off LAN.
	 */
	@Override
	public int getRoomTemperatureInt() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mRoomTemperature = IppCoreJni.fnACGetRoomTemperatureInt(this.mDeviceID);
		}else if(mProtocolType==IppConstractData.IPP_WAN){
			
		}
		return (int)mRoomTemperature;
	}

	/**
	 * Same store-then-cast pattern for the outdoor reading; a cached -3.7 is returned as -3.
	 */
	@Override
	public int getOutdoorTemperatureInt() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mOutdoorTemperature = IppCoreJni.fnACGetOutdoorTemperatureInt(this.mDeviceID);
		}else if(mProtocolType==IppConstractData.IPP_WAN){
			
		}
		return (int)mOutdoorTemperature;
	}

	/**
	 * Uses the same native call and field as getPower, then truncates. Example: 1234.8 becomes
	 * 1234.
	 */
	@Override
	public int getPowerInt() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mGetPower = IppCoreJni.fnACGetPower(this.mDeviceID);
		}else if(mProtocolType==IppConstractData.IPP_WAN){
			
		}
		return (int)mGetPower;
	}

	/**
	 * Sends the angle on LAN only and keeps no local copy; false means a native refusal or a
	 * non-LAN protocol.
	 */
	@Override
	public boolean SetComfortAdjAngle(int angle) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACSetComfortAdjAngle(this.mDeviceID, angle);
		}else if(mProtocolType==IppConstractData.IPP_WAN){
			
		}
		return false;
	}

	/**
	 * The distance companion to SetComfortAdjAngle, with the same pass-through behaviour and no
	 * caching.
	 */
	@Override
	public boolean SetComfortAdjDistance(int distance) {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			return IppCoreJni.fnACSetComfortAdjDistance(this.mDeviceID, distance);
		}else if(mProtocolType==IppConstractData.IPP_WAN){
			
		}
		return false;
	}

	/**
	 * The only method that refreshes mElecCurrent after construction; the cast drops any fraction,
	 * so 4.9 becomes 4.
	 */
	@Override
	public int GetElecCurrentInt() {
		if (mProtocolType == IppConstractData.IPP_LAN) {
			mElecCurrent = IppCoreJni.fnACGetElecCurrentInt(this.mDeviceID);
		}else if(mProtocolType==IppConstractData.IPP_WAN){
			
		}
		return (int)mElecCurrent;
	}
}
