package com.lanlafen.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Decodes a scanned share QR code made by StringCodec; "" for anything that is not such a code.
 */
public class DecodeUtil {

    public static String decode(byte[] data) {
        try {
            return new String(Base64.decode(data, StringCodec.FLAGS), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
