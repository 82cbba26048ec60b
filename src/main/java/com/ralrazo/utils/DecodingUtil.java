/*
 * Turns a Wi-Fi SSID, password and device serial into the character arrays sent during network
 * configuration. The constructor does all the work: it copies each string to a char array and adds
 * 1 to every character. mixCoding then interleaves a type character and the first six key
 * characters into fixed 35- and 68-slot arrays. getSendData serializes the Decode object under
 * "send", and getSSID and getPASSWORD hand back the mixed arrays themselves.
 */
package com.ralrazo.utils;

import com.syvovio.base.util.JsonUtil;

import java.util.HashMap;

public class DecodingUtil {

    String SSID;
    String PASSWORD;
    String SN;
    Decode code;

    public DecodingUtil(String SSID, String PASSWORD, String SN) {
        this.SSID = SSID;
        this.PASSWORD = PASSWORD;
        // SN must have at least six characters or substring throws; the key below is built from
        // the SN parameter, which shadows this field, so it keeps every character.
        this.SN = SN.substring(SN.length() - 6);
        code = new Decode();
        code.setSsid(getSequence(SSID));
        code.setPassword(getSequence(PASSWORD));
        code.setKey(getSequence(SN));
        code.encoding();
    }

    public class Decode {
        char[] TYPE;
        char[] key;
        char[] ssid;
        char[] password;

        Decode() {
            TYPE = "1".toCharArray();
        }

        void encoding() {
            decodingArray(ssid, 1);
            decodingArray(password, 1);
            decodingArray(key, 1);
            mixCoding();
        }

        // 将 key 的字符交错混入 ssid 和 password 的开头
        void mixCoding() {
            char[] sendssid = new char[35];
            char[] sendPass = new char[68];
            sendssid[0] = TYPE[0];
            sendssid[1] = key[0];
            sendssid[2] = ssid[0];
            sendssid[3] = key[1];
            System.arraycopy(ssid, 1, sendssid, 4, ssid.length - 1);
            this.ssid = sendssid;

            sendPass[0] = key[2];
            sendPass[1] = password[0];
            sendPass[2] = key[3];
            sendPass[3] = password[1];
            sendPass[4] = key[4];
            sendPass[5] = password[2];
            sendPass[6] = key[5];
            System.arraycopy(password, 3, sendPass, 7, password.length - 3);
            this.password = sendPass;
        }

        void decodingArray(char[] array, int index) {
            for (int i = 0; i < array.length; i++) {
                // Shifts in place; the arrays are fresh copies from toCharArray, so the caller's
                // strings stay unchanged.
                array[i] += index;
            }
        }

        char[] getKey() {
            return key;
        }

        void setKey(char[] key) {
            this.key = key;
        }

        char[] getPassword() {
            return password;
        }

        void setPassword(char[] password) {
            this.password = password;
        }

        char[] getSsid() {
            return ssid;
        }

        void setSsid(char[] ssid) {
            this.ssid = ssid;
        }

        char[] getTYPE() {
            return TYPE;
        }

        void setTYPE(char[] TYPE) {
            this.TYPE = TYPE;
        }
    }

    private char[] getSequence(String data) {
        return data.toCharArray();
    }

    public String getSendData() {
        HashMap<String, Decode> obj = new HashMap<>();
        obj.put("send", code);
        JsonUtil.toJson(obj);
        return JsonUtil.toJson(obj);
    }

    public char[] getSSID() {
        return code.getSsid();

    }

    public char[] getPASSWORD() {
        return code.getPassword();

    }

}
