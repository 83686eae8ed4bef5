/*
 * Holds process-wide state that is created once in onCreate: the application context and the
 * single Volley request queue that every request goes through. It also wraps the stored token and
 * account in SharedPreferences. onCreate must run before any request or preference access, because
 * both getters return null until then.
 */
package com.ralravik.mt.application;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralravik.mt.utils.SharedPreferencesUtils;

public class MyApplication extends Application {

    private static Context context;
    private static RequestQueue requestQueue;
    /**
     * Set at login from the server's username field and kept only in memory, not in preferences.
     */
    private static String userName = "";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        requestQueue = Volley.newRequestQueue(context);
    }

    public static Context getAppContext() {
        return context;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    //token 保存在本地，请求时带上
    public static void setToken(String token) {
        SharedPreferencesUtils.putToken(token);
    }

    public static String getToken() {
        return SharedPreferencesUtils.getToken();
    }

    //登录账号
    public static void setAccount(String account) {
        SharedPreferencesUtils.putUserName(account);
    }

    //商户名称
    public static void setUserName(String name) {
        userName = name;
    }
}
