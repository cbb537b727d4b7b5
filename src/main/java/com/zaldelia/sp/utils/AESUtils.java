/*
 * Both directions build a fresh Cipher per call from the shared key and IV, so concurrent callers
 * share no cipher state. Encryption turns UTF-8 text into Base64 text, and decryption reverses the
 * same steps.
 */
package com.zaldelia.sp.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口报文格式：UTF-8 文本经 AES/CBC/PKCS5Padding 加密后 Base64（无换行）。
 * 服务端用同样的方法加解密。
 */
public final class AESUtils {
    private static final byte[] KEY = "zsp-signage-key1".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "zsp-signage-iv01".getBytes(StandardCharsets.UTF_8);

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    public static String encryptString2Base64(String text) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            // Algorithm or key setup failures become an unchecked exception, so callers need no
            // try block.
            throw new IllegalStateException(e);
        }
    }

    /** 输入不是有效密文时抛出异常 */
    public static String decryptBase642String(String base64) {
        try {
            // Whitespace around the input is trimmed before decoding. Malformed Base64 throws
            // IllegalArgumentException from the decoder itself, outside the catch, while padding
            // or decryption errors are wrapped below.
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(base64.trim()));
            return new String(out, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("bad cipher text", e);
        }
    }
}
