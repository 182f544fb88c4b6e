/*
 * Encrypts and decrypts UTF-8 text with AES and carries the ciphertext as standard Base64. Both
 * directions build their Cipher through cipher(), so a round trip needs the same key string on
 * both sides.
 */
package com.norlaren.hispeech.semantics;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密，密文以不换行的Base64传输
 */
public class AesCipher {

    public static String encrypt(String text, String key) throws Exception {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Malformed Base64 makes decode throw IllegalArgumentException, and a wrong key or bad padding
     * makes doFinal throw. Both surface through the throws Exception clause.
     */
    public static String decrypt(String text, String key) throws Exception {
        byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * 用密钥字符串的SHA-256前16字节作为AES-128密钥，空字符串也可以
     */
    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"));
        return cipher;
    }
}
