package com.lanlafen.util;

import android.util.Base64;

/**
 * Encodes the content of a share QR code ("share+<account>+<user id>"). DecodeUtil reverses it.
 */
public class StringCodec {

    static final int FLAGS = Base64.NO_WRAP | Base64.URL_SAFE;

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, FLAGS);
    }
}
