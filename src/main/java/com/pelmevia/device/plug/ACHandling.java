/*
 * Turns an air-conditioner serial number into an AcType in two steps. First, a numeric model code
 * cut from the serial is looked up in a static table of AcCode constants to get a model type
 * string. That string is then matched against name fragments to pick the type. getTypeFromSn
 * chains both steps, and getDeviceTypeFromSn and getDeviceType can also be called alone. The table
 * is filled once when the class loads and is only read afterwards. Empty input, unregistered codes
 * and unparsable digits end in AcType.NONE, or in null or an empty string from the lookup step.
 */
package com.pelmevia.device.plug;

import android.text.TextUtils;

import androidx.collection.SparseArrayCompat;

import com.pelmevia.device.ac.data.AcCode;
import com.pelmevia.device.ac.data.AcType;

public abstract class ACHandling {

	/**
	 * Keys are ints, so getDeviceTypeFromSn must parse the serial's digits before the lookup;
	 * putting a key twice keeps only the last value.
	 */
	private static final SparseArrayCompat<String> mAirTypes = new SparseArrayCompat<>();

	static {
		// Each entry pairs an AcCode numeric constant with its _type string. A new model needs an
		// entry here before getTypeFromSn can recognise it, and its type string must also hold a
		// fragment tested in getDeviceType, or it still resolves to NONE.
		mAirTypes.put(AcCode.AC_Q1V_72, AcCode.AC_Q1V_72_type);
		mAirTypes.put(AcCode.AC_Q1V_50, AcCode.AC_Q1V_50_type);
		mAirTypes.put(AcCode.AC_Q1V_35, AcCode.AC_Q1V_35_type);
		mAirTypes.put(AcCode.AC_Q1V_26, AcCode.AC_Q1V_26_type);
		mAirTypes.put(AcCode.AC_Q1D_72, AcCode.AC_Q1D_72_type);
		mAirTypes.put(AcCode.AC_Q1D_50, AcCode.AC_Q1D_50_type);
		mAirTypes.put(AcCode.AC_PB_72, AcCode.AC_PB_72_type);
		mAirTypes.put(AcCode.AC_PB_50, AcCode.AC_PB_50_type);
		mAirTypes.put(AcCode.AC_QC_35, AcCode.AC_QC_35_type);
		mAirTypes.put(AcCode.AC_QC_26, AcCode.AC_QC_26_type);
		mAirTypes.put(AcCode.AC_Q1B_72, AcCode.AC_Q1B_72_type);
		mAirTypes.put(AcCode.AC_Q1B_50, AcCode.AC_Q1B_50_type);
		mAirTypes.put(AcCode.AC_Q1B_35, AcCode.AC_Q1B_35_type);
		mAirTypes.put(AcCode.AC_Q1B_26, AcCode.AC_Q1B_26_type);
		mAirTypes.put(AcCode.AC_Q1L_35, AcCode.AC_Q1L_35_type);
		mAirTypes.put(AcCode.AC_Q1L_26, AcCode.AC_Q1L_26_type);
		mAirTypes.put(AcCode.AC_DAW1_A3_35, AcCode.AC_DAW1_A3_35_type);
		mAirTypes.put(AcCode.AC_DAW1_A3_26, AcCode.AC_DAW1_A3_26_type);
		mAirTypes.put(AcCode.AC_DAW1_2_35, AcCode.AC_DAW1_2_35_type);
		mAirTypes.put(AcCode.AC_DAW1_2_32, AcCode.AC_DAW1_2_32_type);
		mAirTypes.put(AcCode.AC_DAW1_2_26, AcCode.AC_DAW1_2_26_type);
		mAirTypes.put(AcCode.AC_DAW1_A2_35, AcCode.AC_DAW1_A2_35_type);
		mAirTypes.put(AcCode.AC_DAW1_A2_26, AcCode.AC_DAW1_A2_26_type);
		mAirTypes.put(AcCode.AC_B2M_360, AcCode.AC_B2M_360_type);
		mAirTypes.put(AcCode.AC_E2M_360, AcCode.AC_E2M_360_type);
		mAirTypes.put(AcCode.AC_KC1BG, AcCode.AC_KC1BG_type);
		mAirTypes.put(AcCode.AC_KC1BJ, AcCode.AC_KC1BJ_type);
		mAirTypes.put(AcCode.AC_KC1BK, AcCode.AC_KC1BK_type);
		mAirTypes.put(AcCode.AC_KC1BM, AcCode.AC_KC1BM_type);
		mAirTypes.put(AcCode.AC_KC1BH, AcCode.AC_KC1BH_type);
		mAirTypes.put(AcCode.AC_KKCZ_1, AcCode.AC_KKCZ_1_type);
		mAirTypes.put(AcCode.AC_Q1N_26, AcCode.AC_Q1N_26_type);
		mAirTypes.put(AcCode.AC_Q1N_35, AcCode.AC_Q1N_35_type);
		mAirTypes.put(AcCode.AC_Q1L_51, AcCode.AC_Q1L_51_type);
		mAirTypes.put(AcCode.AC_Q1L_72, AcCode.AC_Q1L_72_type);
		mAirTypes.put(AcCode.AC_ZDKIZ_W1_H_A1_51, AcCode.AC_ZDKIZ_W1_H_A1_51_type);
		mAirTypes.put(AcCode.AC_ZDKIZ_W1_H_A2_72, AcCode.AC_ZDKIZ_W1_H_A2_72_type);
		mAirTypes.put(AcCode.AC_ZDKIZ_W1_H_A1_26, AcCode.AC_ZDKIZ_W1_H_A1_26_type);
		mAirTypes.put(AcCode.AC_ZDKIZ_W1_H_A2_35, AcCode.AC_ZDKIZ_W1_H_A2_35_type);
		mAirTypes.put(AcCode.AC_ZDKIZ_W1_H_A1_35, AcCode.AC_ZDKIZ_W1_H_A1_35_type);
		mAirTypes.put(AcCode.AC_ZDKIZ_W1_H_A2_26, AcCode.AC_ZDKIZ_W1_H_A2_26_type);
		mAirTypes.put(AcCode.AC_DKIZ_W1_H_2_26, AcCode.AC_DKIZ_W1_H_2_26_type);
		mAirTypes.put(AcCode.AC_DKIZ_W1_H_2_32, AcCode.AC_DKIZ_W1_H_2_32_type);
		mAirTypes.put(AcCode.AC_DKIZ_W1_H_2_35, AcCode.AC_DKIZ_W1_H_2_35_type);
		mAirTypes.put(AcCode.AC_KIZ_W1_H_2_26, AcCode.AC_KIZ_W1_H_2_26_type);
		mAirTypes.put(AcCode.AC_KIZ_W1_H_2_35, AcCode.AC_KIZ_W1_H_2_35_type);
		mAirTypes.put(AcCode.AC_AW1_2_26, AcCode.AC_AW1_2_26_type);
		mAirTypes.put(AcCode.AC_AW1_2_35, AcCode.AC_AW1_2_35_type);
		mAirTypes.put(AcCode.AC_DHIK_W1_H_2_26, AcCode.AC_DHIK_W1_H_2_26_type);
		mAirTypes.put(AcCode.AC_DHIK_W1_H_2_32, AcCode.AC_DHIK_W1_H_2_32_type);
		mAirTypes.put(AcCode.AC_DHIK_W1_H_2_35, AcCode.AC_DHIK_W1_H_2_35_type);
		mAirTypes.put(AcCode.AC_ZDHIK_W1_H_A3_26, AcCode.AC_ZDHIK_W1_H_A3_26_type);
		mAirTypes.put(AcCode.AC_ZDHIK_W1_H_A3_35, AcCode.AC_ZDHIK_W1_H_A3_35_type);
		mAirTypes.put(AcCode.AC_HIK_W1_H_2_35, AcCode.AC_HIK_W1_H_2_35_type);
		mAirTypes.put(AcCode.AC_HIK_W1_H_2_26, AcCode.AC_HIK_W1_H_2_26_type);
		mAirTypes.put(AcCode.AC_HIK_W1_H_2_32, AcCode.AC_HIK_W1_H_2_32_type);
		mAirTypes.put(AcCode.AC_HIK_W1_H_2_23, AcCode.AC_HIK_W1_H_2_23_type);
		mAirTypes.put(AcCode.AC_DHIK_W1_H_2_23, AcCode.AC_DHIK_W1_H_2_23_type);
		mAirTypes.put(AcCode.AC_ZDHIK_W1_H_A2_35, AcCode.AC_ZDHIK_W1_H_A2_35_type);
		mAirTypes.put(AcCode.AC_ZDHIK_W1_H_A2_26, AcCode.AC_ZDHIK_W1_H_A2_26_type);
		mAirTypes.put(AcCode.AC_ZDHIK_W1_H_A1_26, AcCode.AC_ZDHIK_W1_H_A1_26_type);
		mAirTypes.put(AcCode.AC_DKIZ_W1_H_2_52, AcCode.AC_DKIZ_W1_H_2_52_type);
		mAirTypes.put(AcCode.AC_DKIZ_W1_H_2_72, AcCode.AC_DKIZ_W1_H_2_72_type);
		mAirTypes.put(AcCode.AC_DVPC_W1_H_2_52, AcCode.AC_DVPC_W1_H_2_52_type);
		mAirTypes.put(AcCode.AC_DVPC_W1_H_2_72, AcCode.AC_DVPC_W1_H_2_72_type);
		mAirTypes.put(AcCode.AC_Q1V_SK_72, AcCode.AC_Q1V_SK_72_type);
		mAirTypes.put(AcCode.AC_Q1V_K_35, AcCode.AC_Q1V_K_35_type);
		mAirTypes.put(AcCode.AC_Q1D_SK_72, AcCode.AC_Q1D_SK_72_type);
		mAirTypes.put(AcCode.AC_Q1V_VS_26, AcCode.AC_Q1V_VS_26_type);
		mAirTypes.put(AcCode.AC_Q1V_VS_35, AcCode.AC_Q1V_VS_35_type);
		mAirTypes.put(AcCode.AC_Q1V_VS_72, AcCode.AC_Q1V_VS_72_type);
		mAirTypes.put(AcCode.AC_Q1V_VISA_72, AcCode.AC_Q1V_VISA_72_type);
		mAirTypes.put(AcCode.AC_Q1V_VISA_35, AcCode.AC_Q1V_VISA_35_type);
		mAirTypes.put(AcCode.AC_Q1B_SK_72, AcCode.AC_Q1B_SK_72_type);
		mAirTypes.put(AcCode.AC_Q1B_K_35, AcCode.AC_Q1B_K_35_type);
		mAirTypes.put(AcCode.AC_ZDVPB_C1_H_A2_SK_72, AcCode.AC_ZDVPB_C1_H_A2_SK_72_type);
		mAirTypes.put(AcCode.AC_ZDSQC_C1_H_A2_K_35, AcCode.AC_ZDSQC_C1_H_A2_K_35_type);
		mAirTypes.put(AcCode.AC_AIRCLEANER_E2M, AcCode.AC_AIRCLEANER_E2M_type);
		mAirTypes.put(AcCode.AC_AIRCLEANER_B2M, AcCode.AC_AIRCLEANER_B2M_type);
	}

	/**
	 * An empty or null serial short-circuits to NONE. An unregistered code makes the lookup return
	 * null, which TextUtils.isEmpty in getDeviceType also treats as empty, so the result is NONE.
	 */
	public static AcType getTypeFromSn(String from) {
		if (TextUtils.isEmpty(from)) {
			return AcType.NONE;
		}
		return getDeviceType(getDeviceTypeFromSn(from));
	}

	// Characters 3..10 of the serial number hold the numeric model code.
	public static String getDeviceTypeFromSn(String from) {
		if (TextUtils.isEmpty(from)) {
			return "";
		}
		// The end index is exclusive, so seven characters (indices 3 to 9) are taken. Callers must
		// pass at least ten characters: substring throws StringIndexOutOfBoundsException for
		// shorter input, and only NumberFormatException is caught below.
		String snCode = from.substring(3, 10);
		try {
			// parseInt drops leading zeros, so "0001234" and "1234" reach the same key.
			int code = Integer.parseInt(snCode);
			// Returns null, not an empty string, when the code has no entry in mAirTypes.
			return mAirTypes.get(code);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Reached only when the seven characters are not a valid int, for example when they
		// contain letters.
		return "";
	}

	/**
	 * Fragments are tested in a fixed order and the first match wins, so moving a branch can
	 * change results: a string holding both "KC1" and "Q1D" becomes KZ_BOX.
	 */
	public static AcType getDeviceType(String from){
		if(TextUtils.isEmpty(from)){
			return AcType.NONE;
		}
		// Default result, kept when no branch matches or when a branch throws before assigning.
		AcType type = AcType.NONE;
		try {
			if (!TextUtils.isEmpty(from)) {
				if (from.contains("Q1A") || from.contains("Q1M")) {
					type = AcType.Q1M;
				} else if (from.contains("KC1")) {
					type = AcType.KZ_BOX;
				} else if (from.contains("Q1D")) {
					type = AcType.Q1D;
				} else if (from.contains("QC")) {
					type = AcType.QC;
				} else if (from.endsWith("DAW1+2")) {
					type = AcType.E_2_GUA;
				} else if (from.endsWith("DAW1+A2")) {
					type = AcType.E_A_GUA;
				} else if (from.endsWith("DAW1+A3")) {
					type = AcType.E_A_GUA;
				} else if (from.contains("AIR") ||from.contains("B2M") || from.contains("E2M")) {
					type = AcType.AIR_CLEANER;
				}else if (from.contains("Q1V")) {
					// Characters 4 and 5 are read as a two-digit number that splits the family.
					// For example, "35" gives 35 < 50 and Q1V_gua, while "72" gives Q1V_gui.
					// Non-digits leave type at NONE.
					String typeCode = from.substring(4, 6);
					try {
						type = Integer.parseInt(typeCode) < 50 ? AcType.Q1V_gua : AcType.Q1V_gui;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else if (from.contains("PB")) {
					String typeCode = from.substring(4, 6);
					try {
						// Same split as Q1V, but a value below 50 gives QC instead of a PB
						// subtype.
						type = Integer.parseInt(typeCode) < 50 ? AcType.QC : AcType.PB;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else if (from.contains("Q1B")) {
					String typeCode = from.substring(4, 6);
					try {
						type = Integer.parseInt(typeCode) < 50 ? AcType.Q1B_GUA : AcType.Q1B_GUI;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else if (from.contains("Q1N")) {
					type = AcType.Q1N;
				} else if (from.contains("Q1L")) {
					type = AcType.Q1L;
				} else if (from.contains("ZDKIZ(W1-H)+A1")) {
					type = AcType.GT_ZDKIZ;
				} else if (from.contains("ZDKIZ(W1-H)+A2")) {
					type = AcType.GT_ZDKIZ;
				} else if (from.contains("DKIZ(W1-H)+2")) {
					type = AcType.GT_DKIZ;
				} else if (from.contains("KIZ(W1-H)+2")) {
					type = AcType.GT_KIZ;
				} else if (from.contains("AW1+2")) {
					type = AcType.E_A_GUA;
				} else if (from.contains("ZDKIZ(W1-H)+A1")) {
					type = AcType.E_AW1;
				} else if (from.contains("DHIK(W1-H)+2")) {
					type = AcType.GT_DHIK;
				} else if (from.contains("ZDHIK(W1-H)+A3")) {
					type = AcType.GT_ZDHIK;
				} else if (from.contains("HIK(W1-H)+2")) {
					type = AcType.GT_HIK;
				} else if (from.contains("ZDHIK(W1-H)+A2")) {
					type = AcType.GT_ZDHIK;
				} else if (from.contains("DVPC(W1-H)+2")) {
					type = AcType.GT_DVPC;
				}
			}
		} catch (Exception e) {
			// A string shorter than six characters in the Q1V, PB or Q1B branches lands here from
			// substring, so type stays NONE.
			e.printStackTrace();
		}
		return type;
	}
}
