/*
 * Hashes a UTF-8 string with MD5 and renders the 16 digest bytes as 32 lowercase hex characters.
 * Any type other than 0 is rejected before hashing.
 */
package cn.syvovio.utils.digest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 接口签名：对待签名字符串（UTF-8）做摘要，输出小写十六进制
 */
public class SignUtil {
    // 摘要类型：0 为 MD5
    private static final int TYPE_MD5 = 0;

    /**
     * @param content 待签名字符串
     * @param type    摘要类型，0 为 MD5（32位小写）
     */
    public static String signature(String content, int type) {
        // Only type 0 is accepted; any other value throws instead of falling back to a default
        // digest.
        if (type != TYPE_MD5) {
            throw new IllegalArgumentException("unsupported signature type: " + type);
        }
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking turns a signed byte into 0..255, so byte -1 becomes 255 and prints as
                // "ff", not as a sign-extended "ffffffff".
                int value = b & 0xFF;
                // Values below 16 would print as one digit, so a leading zero keeps every byte two
                // characters wide; 10 becomes "0a".
                if (value < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(value));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Android runtime provides MD5.
            throw new IllegalStateException(e);
        }
    }
}
