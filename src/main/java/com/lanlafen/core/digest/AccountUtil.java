package com.lanlafen.core.digest;

/**
 * Tells the two kinds of login account apart: an e-mail address, or the client id the server
 * gives each user.
 */
public class AccountUtil {

    public static boolean isClientId(String account) {
        return account != null && !account.contains("@");
    }
}
