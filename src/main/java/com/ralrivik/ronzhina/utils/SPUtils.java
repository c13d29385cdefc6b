/*
 * Keeps small app values (login account and password, a channel string, a JSON string, a URL and
 * two boolean flags) in one private SharedPreferences file, with a static setter and getter per
 * key. Every method looks the file up again through the Context it is given, so the class holds no
 * state of its own, and each getter reads back what its matching setter wrote. Strings that were
 * never saved read back as "" and flags read back as false.
 */
package com.ralrivik.ronzhina.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    /**
     * Every key below lives in this single file, so clearUserInfo wipes all of them, not only the
     * account and password.
     */
    private static final String SP_NAME = "user_info";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_URL = "key_url";
    public static final String KEY_CHANNEL = "key_channel";
    public static final String KEY_JSON = "key_json";
    public static final String KEY_PRIVACY = "key_privacy";
    public static final String KEY_WEB = "key_web";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    // 存储用户信息（账号+密码）
    public static void saveUserInfo(Context context, String account, String password) {
        // Both values go through one editor so they are written together; apply() updates memory
        // at once and writes to disk in the background.
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(KEY_ACCOUNT, account);
        editor.putString(KEY_PASSWORD, password);
        editor.apply();
    }

    public static void setKeyChannel(Context context, String str) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(KEY_CHANNEL, str);
        editor.apply();
    }

    /**
     * commit() blocks until the disk write finishes, unlike the apply() used by most setters here;
     * a getter called right afterwards sees the new value either way.
     */
    public static void setKeyJson(Context context, String str) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(KEY_JSON, str);
        editor.commit();
    }

    public static void setKeyPrivacy(Context context, boolean agreed) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(KEY_PRIVACY, agreed);
        editor.apply();
    }

    /**
     * Also written synchronously with commit(), like the JSON value.
     */
    public static void setKeyUrl(Context context, String str) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(KEY_URL, str);
        editor.commit();
    }

    public static void setKeyWeb(Context context, boolean show) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(KEY_WEB, show);
        editor.apply();
    }



    /**
     * Returns "" rather than null when no account has been saved.
     */
    public static String getAccount(Context context) {
        return getSP(context).getString(KEY_ACCOUNT, "");
    }

    public static String getKeyChannel(Context context) {
        return getSP(context).getString(KEY_CHANNEL, "");
    }

    public static String getKeyJson(Context context) {
        return getSP(context).getString(KEY_JSON, "");
    }

    /**
     * Defaults to false, so a fresh install reads as not agreed.
     */
    public static boolean getKeyPrivacy(Context context) {
        return getSP(context).getBoolean(KEY_PRIVACY, false);
    }

    public static String getKeyUrl(Context context) {
        return getSP(context).getString(KEY_URL, "");
    }

    public static boolean getKeyWeb(Context context) {
        return getSP(context).getBoolean(KEY_WEB, false);
    }

    public static String getPassword(Context context) {
        return getSP(context).getString(KEY_PASSWORD, "");
    }

    // 清除用户信息
    public static void clearUserInfo(Context context) {
        SharedPreferences.Editor editor = getSP(context).edit();
        // clear() removes every key in the file, including channel, JSON, URL and both flags, not
        // just the user info.
        editor.clear();
        editor.apply();
    }

}
