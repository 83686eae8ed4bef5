/*
 * Stores the token, the account name and the voice-announcement switch in the private preferences
 * file "mt", fetched through the application context on every call, so MyApplication.onCreate must
 * already have run. Writes use apply: memory is updated at once and disk asynchronously. An unset
 * token or name reads as "", and an unset switch reads as true.
 */
package com.ralravik.mt.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralravik.mt.application.MyApplication;

/**
 * 本地保存的登录信息与设置
 */
public class SharedPreferencesUtils {

    private static final String TOKEN = "token";
    private static final String USER_NAME = "userName";
    private static final String PLAY_VOICE = "playVoice";

    private static SharedPreferences getSp() {
        return MyApplication.getAppContext().getSharedPreferences("mt", Context.MODE_PRIVATE);
    }

    public static String getToken() {
        return getSp().getString(TOKEN, "");
    }

    public static void putToken(String token) {
        getSp().edit().putString(TOKEN, token).apply();
    }

    public static String getUserName() {
        return getSp().getString(USER_NAME, "");
    }

    public static void putUserName(String userName) {
        getSp().edit().putString(USER_NAME, userName).apply();
    }

    //收款语音播报，默认开启
    public static boolean getPlayVoice() {
        return getSp().getBoolean(PLAY_VOICE, true);
    }

    public static void putPlayVoice(boolean playVoice) {
        getSp().edit().putBoolean(PLAY_VOICE, playVoice).apply();
    }
}
