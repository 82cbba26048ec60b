// Stand-in for the native methods of com.syvovio.reveries.Encrypts (the maker's libreveries):
// Robolectric runs these in place of the natives (robolectric.properties:
// shadows=standin.reveries.ShadowEncrypts, instrumentedPackages=com.syvovio.reveries).
// AES/CBC/PKCS5 with one built-in 16-byte key (used when key is null, as every caller passes) and
// the caller's 16-char IV; cipher text is standard Base64. The TV stand-in calls the same static
// methods, so what the app encrypts the TV reads, and the other way round.
package standin.reveries;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Nothing here throws where the Cipher calls inside it would. A non-null key of a length AES does
 * not take, an IV that is not 16 bytes, or cipher text that does not decrypt all give "". Null
 * data, or text that is not Base64 in the FromBase64 method, still throws before the try.
 */
@Implements(className = "com.syvovio.reveries.Encrypts", isInAndroidSdk = false)
public class ShadowEncrypts {
    private static final byte[] BUILT_IN_KEY = "ReveriesAesKey16".getBytes(StandardCharsets.US_ASCII);

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    /** Plain text → Base64 cipher text. */
    @Implementation
    public static String aesCbcEncryptNative(String data, String key, String iv) {
        return encrypt(data.getBytes(StandardCharsets.UTF_8), key, iv);
    }

    /** URL-safe Base64 (padding optional) of raw bytes → Base64 cipher text of those bytes. */
    @Implementation
    public static String aesCbcEncryptFromBase64Native(String data, String key, String iv) {
        return encrypt(Base64.getUrlDecoder().decode(data), key, iv);
    }

    /** Base64 cipher text → plain text; "" when it does not decrypt. */
    @Implementation
    public static String aesCbcDecryptNative(String data, String key, String iv) {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.getDecoder().decode(data.trim()));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static String encrypt(byte[] plain, String key, String iv) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain));
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        byte[] k = key == null ? BUILT_IN_KEY : key.getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return c;
    }
}
