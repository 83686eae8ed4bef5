/*
 * Shared helpers for toasts, null-tolerant JSON reads, formatting amounts and payment types, and
 * the payment heartbeat. The heartbeat is a self-rescheduling Runnable on the main looper. Every
 * five seconds it posts to the heartBeat endpoint and, while voice is on, passes one announcement
 * per returned bill to TtsUtils. Each heartbeat reply is first checked for the invalid-token code,
 * which clears the token, stops the loop, finishes every registered activity and opens login. The
 * handler and the Runnable are static, so at most one loop exists.
 */
package com.ralravik.mt.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralravik.mt.application.ActivityCollector;
import com.ralravik.mt.application.MyApplication;
import com.ralravik.mt.bean.BillEntity;
import com.ralravik.mt.request.MyVolleyRequest;
import com.ralravik.mt.request.VolleyInterface;
import com.ralravik.mt.tts.TtsUtils;
import com.ralravik.mt.ui.LoginActivity;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();
    //token 无效或已退出登录
    public static final String INVALID_TOKEN_CODE = "40001";
    private static final long HEART_BEAT_INTERVAL = 5 * 1000;

    private static Handler heartBeatHandler;
    private static Runnable heartBeat;

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A missing key reads as "" rather than throwing, so callers can call equals on the result.
     */
    public static String getStrFromJson(JSONObject json, String key) {
        return json.optString(key, "");
    }

    public static JSONObject getJsonFromJson(JSONObject json, String key) {
        return json.optJSONObject(key);
    }

    //分转元，保留两位小数
    public static String centToYuan(String cent) {
        // Scale 2 moves the decimal point two places left: "1250" becomes 12.50 and "5" becomes
        // 0.05. An empty or non-integer string makes parseLong throw NumberFormatException.
        return BigDecimal.valueOf(Long.parseLong(cent), 2).toPlainString();
    }

    public static String getPayType(String paymentType) {
        // Codes other than "1" and "2" map to the "other" label, and a null code makes the string
        // switch throw.
        switch (paymentType) {
            case "1":
                return "微信支付";
            case "2":
                return "支付宝";
            default:
                return "其他";
        }
    }

    /**
     * token 失效时回到登录界面
     */
    public static boolean isInvalidToken(Context context, String requestCode) {
        if (!INVALID_TOKEN_CODE.equals(requestCode)) {
            return false;
        }
        showToast(context, "登录已失效，请重新登录");
        // The token is cleared and the heartbeat stopped first, so no further heartbeat posts the
        // rejected token.
        MyApplication.setToken("");
        stopHerarBeat(context);
        ActivityCollector.removeAllActivity();
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK is required because context can be the application context, as it is when the
        // heartbeat detects expiry.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * 登录后开始心跳：每次向服务器取上次心跳以来的收款，并语音播报
     */
    public static void startHerarBeat(Context context) {
        stopHerarBeat(context);
        // Keeping only the application context means the loop does not hold on to the activity
        // that started it.
        final Context appContext = context.getApplicationContext();
        heartBeatHandler = new Handler(Looper.getMainLooper());
        heartBeat = new Runnable() {
            @Override
            public void run() {
                getNewBills(appContext);
                // The loop reschedules right after posting, so each run comes one interval after
                // the previous request was sent, not after its reply; the first run also waits a
                // full interval.
                heartBeatHandler.postDelayed(this, HEART_BEAT_INTERVAL);
            }
        };
        heartBeatHandler.postDelayed(heartBeat, HEART_BEAT_INTERVAL);
    }

    public static void stopHerarBeat(Context context) {
        if (heartBeatHandler != null) {
            // removeCallbacks drops any pending run, and clearing the handler makes a second stop
            // do nothing.
            heartBeatHandler.removeCallbacks(heartBeat);
            heartBeatHandler = null;
        }
    }

    private static void getNewBills(final Context context) {
        MyVolleyRequest.postJsonRequest(context, "heartBeat", "http://203.0.113.7:8083/mobile/heartBeat",
                new HashMap<String, String>(), new VolleyInterface() {
                    @Override
                    public void onResponseStr(Object response) {
                        Log.d(TAG, response.toString());
                    }

                    @Override
                    public void onResponseJson(JSONObject response) {
                        String requestCode = getStrFromJson(response, "httpCode");
                        // isInvalidToken runs first and handles logout itself; bills are announced
                        // only for code 200 with voice on, and bills that arrive while voice is
                        // off are not kept for later.
                        if (!isInvalidToken(context, requestCode) && requestCode.equals("200")
                                && SharedPreferencesUtils.getPlayVoice()) {
                            for (BillEntity bill : ParserData.getBillList(getJsonFromJson(response, "page"))) {
                                // Money is already in yuan, so a 1250-cent payment is announced as
                                // 收款12.50元.
                                TtsUtils.palyVoice("收款" + bill.getMoney() + "元");
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Log.e(TAG, "heartBeat: " + error.getMessage());
                    }
                }, true);
    }
}
