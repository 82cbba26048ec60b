/*
 * Maps a device serial number to a model name and then to an AcType category. getTypeFromSn chains
 * the two steps. getDeviceTypeFromSn reads a seven-digit numeric code from the serial and looks it
 * up in a static table filled once at class load. getDeviceType then matches substrings of that
 * model name against an ordered list of patterns. Empty serials and codes missing from the table
 * end as AcType.NONE, but getDeviceTypeFromSn on its own can return null or "".
 */
package com.pelmevia.device.ac;

import android.text.TextUtils;

import androidx.collection.SparseArrayCompat;

import com.pelmevia.device.ac.data.AcCode;
import com.pelmevia.device.ac.data.AcType;

public abstract class ACHandling {

    /**
     * Keys are the numeric model codes taken from a serial; values are model-name strings that
     * getDeviceType classifies. The table is filled only in the static block and only read
     * afterwards.
     */
    private static final SparseArrayCompat<String> mAirTypes = new SparseArrayCompat<>();

    static {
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
     * An empty serial short-circuits to NONE. A code missing from the table makes
     * getDeviceTypeFromSn return null, which TextUtils.isEmpty treats as empty, so that case also
     * yields NONE.
     */
    public static AcType getTypeFromSn(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return AcType.NONE;
        }
        return getDeviceType(getDeviceTypeFromSn(sn));
    }

    public static String getDeviceTypeFromSn(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return "";
        }
        // Characters 3 to 9, seven in all, hold the model code. The serial must have at least ten
        // characters; a shorter one makes substring throw StringIndexOutOfBoundsException, which
        // is not caught here.
        String pointer = sn.substring(3, 10);

        try {
            // Leading zeros are accepted, so a slice "0001234" looks up key 1234. A non-numeric
            // slice is logged and the method returns "".
            int i = Integer.parseInt(pointer);
            // SparseArrayCompat.get returns null for an absent key, so callers can receive null
            // rather than "".
            String type = mAirTypes.get(i);
            return type;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


        return "";
    }


    /**
     * Checks run in a fixed order and the first match wins, so a name containing several patterns
     * gets the category of the earliest one. Reordering the checks changes results.
     */
    public static AcType getDeviceType(String status) {
        if (TextUtils.isEmpty(status)) {
            return AcType.NONE;
        }
        // Stays NONE when no pattern matches or when a check throws, since the outer catch falls
        // through to the final return.
        AcType type = AcType.NONE;
        try {
            int code = 0;
            if (TextUtils.isEmpty(status)) {
                return type;
            }

            if (status.contains("Q1A")||status.contains("Q1M")) {
                type = AcType.Q1M;
                return type;
            }

            if (status.contains("KC1")){
                type = AcType.KZ_BOX;
                return type;
            }

            if (status.contains("Q1D")) {
                type = AcType.Q1D;
                return type;
            }

            // Any name containing QC stops here, before the PB and Q1B tests further down.
            if (status.contains("QC")){
                type = AcType.QC;
                return  type;
            }



            // These three tests use endsWith, so DAW1 names match only when the suffix is at the
            // very end. The A2 and A3 suffixes share E_A_GUA.
            if (status.endsWith("DAW1+2")) {
                return AcType.E_2_GUA;
            }
            if (status.endsWith("DAW1+A2")) {
                return AcType.E_A_GUA;
            }
            if (status.endsWith("DAW1+A3")) {
                return AcType.E_A_GUA;
            }

            // Air cleaner names are caught before the Q1V test, so a name with both AIR and Q1V
            // counts as AIR_CLEANER.
            if (status.contains("AIR") || status.contains("B2M") || status.contains("E2M")) {
                return AcType.AIR_CLEANER;
            }

            if (status.contains("Q1V")){
                // Characters 4 and 5 are read as a two-digit number. For example, "35" gives 35,
                // below 50, so Q1V_gua, while "72" gives Q1V_gui. A non-numeric pair is logged and
                // leaves NONE. A name shorter than six characters throws into the outer catch and
                // also yields NONE.
                String tmpStr = status.substring(4, 6);
                try {
                    code = Integer.parseInt(tmpStr);
                    if (code < 50) {
                        type = AcType.Q1V_gua;
                    } else {
                        type = AcType.Q1V_gui;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return type;
            }

            // Same two-digit split as Q1V, but values below 50 map to QC: 35 becomes QC and 72
            // becomes PB.
            if (status.contains("PB")) {
                String tmpStr = status.substring(4, 6);
                try {
                    code = Integer.parseInt(tmpStr);
                    if (code < 50) {
                        type = AcType.QC;
                    } else {
                        type = AcType.PB;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return type;
            }
            // Same split again: below 50 gives Q1B_GUA, and 50 or more gives Q1B_GUI.
            if (status.contains("Q1B")){
                String tmpStr = status.substring(4, 6);
                try {
                    code = Integer.parseInt(tmpStr);
                    if (code < 50) {
                        type = AcType.Q1B_GUA;
                    } else {
                        type = AcType.Q1B_GUI;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return type;
            }

            if (status.contains("Q1N")) {
                return  AcType.Q1N;
            }

            if (status.contains("Q1L")) {
                return AcType.Q1L;
            }

            if (status.contains("ZDKIZ(W1-H)+A1")) {
                return AcType.GT_ZDKIZ;
            }

            if (status.contains("ZDKIZ(W1-H)+A2")) {
                return AcType.GT_ZDKIZ;
            }

            // DKIZ must come before KIZ, because every name containing "DKIZ(W1-H)+2" also
            // contains "KIZ(W1-H)+2". Swapping them would turn GT_DKIZ names into GT_KIZ.
            if (status.contains("DKIZ(W1-H)+2")){
                return AcType.GT_DKIZ;
            }

            if (status.contains("KIZ(W1-H)+2")) {
                return AcType.GT_KIZ;
            }

            // Names ending in DAW1+2 already returned above. Other names containing AW1+2,
            // including ones with DAW1+2 not at the end, land in E_A_GUA.
            if (status.contains("AW1+2")) {
                return AcType.E_A_GUA;
            }
            if (status.contains("ZDKIZ(W1-H)+A1")) {
                return AcType.E_AW1;
            }

            // DHIK is tested before HIK for the same reason as DKIZ before KIZ: "DHIK(W1-H)+2"
            // contains "HIK(W1-H)+2".
            if (status.contains("DHIK(W1-H)+2")){
                return AcType.GT_DHIK;
            }

            if (status.contains("ZDHIK(W1-H)+A3")) {
                return AcType.GT_ZDHIK;
            }

            if (status.contains("HIK(W1-H)+2")) {
                return AcType.GT_HIK;
            }

            // The A2 variant of ZDHIK does not contain "HIK(W1-H)+2", so testing it after HIK
            // still gives GT_ZDHIK.
            if (status.contains("ZDHIK(W1-H)+A2")) {
                return AcType.GT_ZDHIK;
            }

            if (status.contains("DVPC(W1-H)+2")) {
                return AcType.GT_DVPC;
            }



        } catch (Exception e) {
            // Exceptions, including out-of-range substring calls, are only logged. Each assignment
            // to type is followed by a return with no throwing call in between, so this path
            // returns NONE.
            e.printStackTrace();
        }
        return type;
    }

}
