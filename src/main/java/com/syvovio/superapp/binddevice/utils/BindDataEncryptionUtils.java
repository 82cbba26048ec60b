/*
 * Builds the encrypted network-credential payload for a device from packets 2, 3 and 4,
 * concatenated into one array. Each packet is a command byte, a frame-number byte, a length byte
 * and a body. The AES key is the 16-byte MD5 of the bind data. Packet 2 carries the encrypted MAC
 * and SSID, packet 3 the encrypted password, and packet 4 an MD5 check over the plain SSID data
 * and the password. getInNetData is the entry point and retries the packing on exceptions.
 */
package com.syvovio.superapp.binddevice.utils;

import android.text.TextUtils;

import com.hm.logutil.HmLogUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 配网数据的组包与加密工具
 */
public class BindDataEncryptionUtils {
    /**
     * 将32位十六进制MD5字符串转换为16字节数据
     *
     * @param str MD5十六进制字符串
     */
    public static byte[] getMD5ByteData(String str) {
        //128bits 16
        ByteBuffer buffer = ByteBuffer.allocate(16);
        // Reads the string two hex digits at a time, so a 32-character digest fills the 16-byte
        // buffer; for example, "0aff" gives 10, -1. A longer string overflows the buffer, and an
        // odd length throws.
        for (int i = 0; i < str.length(); i += 2) {
            String substring = str.substring(i, i + 2);
            int i1 = Integer.parseInt(substring, 16);
            buffer.put((byte) i1);
        }
        return buffer.array();
    }

    private static final String TAG = "BindDataEncryptionUtils";

    /**
     * MD5摘要
     *
     * @param Str 原始字符串
     * @return 十六进制摘要字符串
     */
    public static String MD5_Encrypt(String Str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hashes the string's bytes in the platform default charset and writes each digest
            // byte as two lowercase hex digits, giving 32 characters; a missing algorithm surfaces
            // as a RuntimeException.
            byte[] digest = md.digest(Str.getBytes());
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : digest) {
                int i = b & 0xff;
                if (i < 0x10) {
                    //不足两位前面补0
                    stringBuffer.append("0");
                }
                stringBuffer.append(Integer.toHexString(i));
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * MD5摘要
     *
     * @param Str 原始数据
     * @return 十六进制摘要字符串
     */
    public static String MD5_Encrypt(byte[] Str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Same rendering as the String overload but over raw bytes, so no charset is involved.
            byte[] digest = md.digest(Str);
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : digest) {
                int i = b & 0xff;
                if (i < 0x10) {
                    //不足两位前面补0
                    stringBuffer.append("0");
                }
                stringBuffer.append(Integer.toHexString(i));
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * AES/CBC加密，key同时作为IV
     *
     * @param content 数据
     * @param key     加密key
     * @return 加密结果，失败时为null
     */
    public static byte[] AES_Encrypt(byte[] content, byte[] key) {
        try {
            // The key doubles as the CBC IV, so it must be 16 bytes; callers here pass the 16-byte
            // MD5 key. The output length equals getEncodeLength(content.length), and any failure
            // returns null.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(key);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
            return cipher.doFinal(content);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * 将一个byte转换为两位16进制字符串
     */
    public static String byteToHex(byte b) {
        String hex = Integer.toHexString(b & 0xFF);
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }


    /**
     * 打印Hex数据
     *
     * @param b byte[]
     */
    public static void printHexData(String msg, byte[] b) {
        StringBuilder stringBuilder = new StringBuilder();
        // Each byte becomes two hex digits plus a space; for example, {1, -1} logs "01 ff ".
        for (int i = 0; i < b.length; i++) {
            stringBuilder.append(byteToHex(b[i])).append(" ");
        }
        HmLogUtil.d(TAG, msg + stringBuilder);
    }

    /**
     * 求得按16字节对齐后的加密数据长度
     *
     * @param size 原始数据长度
     * @return 加密后的数据长度
     */
    public static int getEncodeLength(int size) {
        // Matches PKCS5 padding, which always adds 1 to 16 bytes: 20 gives 32, 16 gives 32, and 0
        // gives 16.
        return size / 16 * 16 + 16;
    }

    /**
     * 获取ssid的UTF-8与GBK编码长度
     *
     * @param ssid ssid
     * @return int[UTF-8长度, GBK长度]，不使用的编码长度为0
     */
    private static int[] getSSIDLength(String ssid) throws Exception {
        // Returns {UTF-8 length, GBK length}, where a zero tells the packet to omit that encoding.
        // GBK is dropped when it equals UTF-8 ("home" gives {4, 0}) or exceeds 32 bytes. If GBK
        // fits but UTF-8 exceeds 32, both are zero. A two-character Chinese SSID gives {6, 4}.
        byte[] bytesSsid = ssid.getBytes("GBK");
        byte[] bytesSsidMax = ssid.getBytes(StandardCharsets.UTF_8);
        int ssidByteLength = bytesSsid.length;
        int ssidMaxByteLength = bytesSsidMax.length;
        if (Arrays.equals(bytesSsid, bytesSsidMax) || bytesSsid.length > 32) {
            ssidByteLength = 0;
        } else {
            if (bytesSsidMax.length > 32) {
                ssidByteLength = 0;
                ssidMaxByteLength = 0;
            }
        }
        return new int[]{ssidMaxByteLength, ssidByteLength};
    }

    /**
     * @param ssid ssid
     * @param bssd bssd
     * @param key  Key
     * @return 第二个包的数据
     */
    public static byte[] assemblyOrder2(String ssid, String bssd, byte[] key) throws Exception {
        int[] ssidLength = getSSIDLength(ssid);
        // The body length is the padded size of the 8 fixed bytes plus both SSID encodings: {6, 4}
        // gives 18, padded to 32, so the packet is 35 bytes.
        int encodeLength = getEncodeLength(8 + ssidLength[0] + ssidLength[1]);
        //命令、帧号、长度、加密数据
        ByteBuffer allocate = ByteBuffer.allocate(3 + encodeLength);
        allocate.put((byte) 2);
        allocate.put(getFramesNumber(0, 0));
        allocate.put((byte) encodeLength);
        // If AES_Encrypt returns null, this put throws, and getInNetData's retries catch the
        // exception.
        allocate.put(AES_Encrypt(getSN_DATA(ssid, bssd), key));
        return allocate.array();
    }

    /**
     * 获取snData：MAC、UTF-8长度与ssid、GBK长度与ssid
     *
     * @param ssid ssid
     * @param bssd bssd
     * @return snData
     */
    public static byte[] getSN_DATA(String ssid, String bssd) throws Exception {
        byte[] bytesSsid = ssid.getBytes("GBK");
        byte[] bytesSsidMax = ssid.getBytes(StandardCharsets.UTF_8);
        int ssidMaxByteLength = getSSIDLength(ssid)[0];
        int ssidByteLength = getSSIDLength(ssid)[1];
        // Layout: 6 MAC bytes, then the UTF-8 length byte and bytes, then the GBK length byte and
        // bytes; the 8 in the size is those 6 plus the 2 length bytes, so bssd is expected as six
        // colon-separated hex octets.
        ByteBuffer data = ByteBuffer.allocate(8 + ssidMaxByteLength + ssidByteLength);

        String[] split = bssd.split(":");
        for (String s : split) {
            int i1 = Integer.parseInt(s, 16);
            data.put((byte) i1);
        }
        //UTF-8
        data.put((byte) ssidMaxByteLength);
        if (ssidMaxByteLength > 0)
            data.put(bytesSsidMax);
        //GBK
        data.put((byte) ssidByteLength);
        if (ssidByteLength > 0)
            data.put(bytesSsid);
        return data.array();
    }


    /**
     * 第三个包的数据
     *
     * @param pwd WiFi密码
     * @param key Key
     * @return 第三个包的数据
     */
    public static byte[] assemblyOrder3(String pwd, byte[] key) {

        // Password bytes use the default charset for both the length and the encryption, so the
        // length byte matches the ciphertext; a 63-byte password gives 64.
        int encodeLength = getEncodeLength(pwd.getBytes().length);
        //命令、帧号、长度、加密数据
        ByteBuffer allocate = ByteBuffer.allocate(3 + encodeLength);
        allocate.put((byte) 3);
        allocate.put(getFramesNumber(0, 0));
        allocate.put((byte) encodeLength);
        allocate.put(AES_Encrypt(pwd.getBytes(), key));
        return allocate.array();
    }

    /**
     * 组合帧号字节，start占高4位
     */
    public static byte getFramesNumber(int end, int start) {
        // end fills the low nibble and start the high one, so (1, 2) gives 0x21; all callers here
        // pass (0, 0), which gives 0.
        return (byte) (end | start << 4);
    }

    /**
     * 第四个包的数据
     *
     * @param snData SNData
     * @param pwd    WiFi密码
     * @return 第四个包的数据
     */
    public static byte[] assemblyOrder4(byte[] snData, String pwd) {

        // A fixed 19 bytes: the header, then the 16 raw MD5 bytes of snData followed by the
        // password, both hashed in plain form, unlike packets 2 and 3.
        ByteBuffer allocate = ByteBuffer.allocate(3 + 16);
        //命令、帧号、长度、MD5数据
        allocate.put((byte) 4);
        allocate.put(getFramesNumber(0, 0));
        allocate.put((byte) 16);
        ByteBuffer pwdBuffer = ByteBuffer.allocate(snData.length + pwd.getBytes().length);
        pwdBuffer.put(snData);
        pwdBuffer.put(pwd.getBytes());
        //snData与密码拼接后的md5
        String md5 = MD5_Encrypt(pwdBuffer.array());
        allocate.put(getMD5ByteData(md5));

        return allocate.array();
    }

    private static byte[] packInNetData(String ssid, String pwd, String bssd, String bindData) throws Exception {

        HmLogUtil.d(TAG, "packInNetData--SSID：" + ssid + " MAC：" + bssd);
        // The packets are concatenated in the order 2, 3, 4; packet 4 recomputes the same plain SN
        // data that packet 2 encrypts.
        byte[] md5Password = getSN_MD5(bindData);
        //第二个包 SSID，MAC
        byte[] secondData = assemblyOrder2(ssid, bssd, md5Password);
        //第三个包 password
        byte[] thirdData = assemblyOrder3(pwd, md5Password);
        //第四个包 snData与password的校验
        byte[] fourthData = assemblyOrder4(getSN_DATA(ssid, bssd), pwd);
        ByteBuffer byteBuffer = ByteBuffer.allocate(secondData.length + thirdData.length + fourthData.length);
        byteBuffer.put(secondData);
        byteBuffer.put(thirdData);
        byteBuffer.put(fourthData);

        return byteBuffer.array();
    }

    /**
     * 使用该方法获取数据，失败时间隔100毫秒重试
     *
     * @param ssid ssid
     * @param pwd  WiFi密码
     * @param bssd bssd
     * @return 数据
     */
    public static byte[] getInNetData(String ssid, String pwd, String bssd, String bindData) throws Exception {
        if (TextUtils.isEmpty(bssd)) {
            // An empty MAC becomes six zero octets, so getSN_DATA still fills its 6 MAC bytes.
            bssd = "0:0:0:0:0:0";
        }
        // Makes up to three packing attempts with 100 ms pauses; an exception from the third
        // attempt propagates to the caller.
        try {
            return packInNetData(ssid, pwd, bssd, bindData);
        } catch (Exception e) {
            HmLogUtil.e(TAG, "packInNetData Exception " + e);
            try {
                Thread.sleep(100);
                return packInNetData(ssid, pwd, bssd, bindData);
            } catch (Exception e1) {
                HmLogUtil.e(TAG, "packInNetData Exception " + e);
                Thread.sleep(100);
                return packInNetData(ssid, pwd, bssd, bindData);
            }
        }
    }


    /**
     * @param sn SN
     * @return MD5SN
     */
    public static byte[] getSN_MD5(String sn) {
        // Key derivation: the 16 raw bytes of the MD5 of sn, obtained through its hex form.
        return getMD5ByteData(MD5_Encrypt(sn));
    }

}
