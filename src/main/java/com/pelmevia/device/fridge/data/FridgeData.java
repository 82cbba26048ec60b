/*
 * Process-wide mutable fridge state held in public static fields: network status, codes, the three
 * area temperatures, ice and thaw timings, low-time bounds, mode flags, bridge type and store
 * position labels. Nothing synchronizes these fields, so whoever writes last wins for every
 * reader.
 */
package com.pelmevia.device.fridge.data;

public class FridgeData {
	/**
	 * Starts in APModel until some caller changes it.
	 */
	public static FridgeNetworkStatus CurrentStatus = FridgeNetworkStatus.APModel;
	public static String Scncode = "";
	/**
	 * DeviceName and Vericode start null, not empty, unlike Scncode.
	 */
	public static String DeviceName;
	public static String Vericode;
	public static float ColdAreaTemp;
	public static float ChangeAreaTemp;
	public static float FreezeAreaTemp;
	public static int Icedtime;
	public static int IcedtimeAP;
	public static int Thawtime;
	public static int ThawtimeAP;
	/**
	 * The configured low-time bounds and the current ones are separate fields, and all four start
	 * at 0.
	 */
	public static int LowTimeStart =0;
	public static int LowTimeEnd = 0;
	public static int currentLowTimeStart =0;
	public static int currentLowTimeEnd = 0;
	/**
	 * Unlike the other flags, LockModel starts null, so unboxing it before assignment throws
	 * NullPointerException.
	 */
	public static Boolean LockModel;
	public static Boolean SmartModel = false;
	public static Boolean HolidayModel = false;
	public static Boolean FastColdModel = false;
	public static Boolean FastFreezeModel = false;
	public static Boolean CloseColdAreaModel = false;
	public static Boolean CloseChangeAreaModel = false;
	public static Boolean LECOModel = false;
	public static Boolean TemputerFirstModel = false;
	public static Boolean PhotosynthesisModel = false;
	public static Boolean ThawModel = false;
	public static Boolean IcedModel =false;
	public static Boolean RefrigeModel =false;
	public static Boolean RefreshModel =false;
	public static Boolean SoftfreezenModel = false;
	public static Boolean isonline = false;
	
	/**
	 * Bridge type codes run 1 to 5; currentBridgeType defaults to the first.
	 */
	public static final int BRIDGE_TYPE278 = 1;
	public static final int BRIDGE_TYPE248 = 2;
	public static final int BRIDGE_TYPE301 = 3;
	public static final int BRIDGE_TYPE356 = 4;
	public static final int BRIDGE_TYPE560 = 5;
		
	public static int currentBridgeType = BRIDGE_TYPE278;
	


	/**
	 * The arrays are final, but their elements can still be reassigned. STORE_POSITION2 holds the
	 * first two labels of STORE_POSITION1, and STORE_POSITION560 repeats all three.
	 */
	public static final String[] STORE_POSITION1 = new String[] { "冷藏室",
			"冷冻室", "变温室" };
	public static final String[] STORE_POSITION2 = new String[] { "冷藏室",
			"冷冻室" };
	public static final String[] STORE_POSITION560 = new String[] { "冷藏室","冷冻室","变温室" };
	
	/**
	 * Defaults to true.
	 */
	public static boolean isBwsNeeded = true;
	

}
