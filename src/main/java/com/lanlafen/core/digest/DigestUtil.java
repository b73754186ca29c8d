/*
 * Static helpers that hash UTF-8 text with a named MessageDigest algorithm and return the digest
 * as lowercase hex, plus a random UUID rendered without hyphens.
 */
package com.lanlafen.core.digest;

import java.security.MessageDigest;
import java.util.UUID;

public class DigestUtil {

    private final static char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * @Description: 生成去掉连字符的uuid
     */
    public static String generateUuid() {
        UUID uuid = UUID.randomUUID();
        String s = uuid.toString();
        // Standard UUID text is 8-4-4-4-12 hex digits with hyphens at indexes 8, 13, 18 and 23;
        // these substrings skip them and leave 32 characters.
        return s.substring(0, 8) + s.substring(9, 13) + s.substring(14, 18) + s.substring(19, 23) + s.substring(24);
    }

    public static String digest2(String algorithm, String text) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] bytes = text.getBytes("utf-8");
            md.update(bytes);
            return toHex(md.digest());
        } catch (Exception e) {
            // An unknown algorithm name or encoding failure surfaces as an unchecked exception
            // rather than a null result.
            throw new RuntimeException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // The high nibble is written first, so byte 0xA5 (sign-extended to an int) becomes "a"
            // then "5"; the mask drops the sign bits.
            sb.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
            sb.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }

    public static String md5(String text) {
        return digest2("MD5", text);
    }

    public static String sha1(String text) {
        return digest2("SHA-1", text);
    }
}
