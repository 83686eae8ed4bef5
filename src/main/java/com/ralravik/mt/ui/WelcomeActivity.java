/*
 * Splash screen that checks the saved session with the server while a timer runs. A "200" reply
 * copies the saved token and user name into MyApplication and opens MainActivity at once. Any
 * other reply, or an error, sets isOk. The timer first fires after three seconds and then every
 * 500 ms until isOk is true, at which point it opens LoginActivity. The login path therefore never
 * starts before three seconds have passed.
 */
package com.ralravik.mt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.ralravik.mt.R;
import com.ralravik.mt.application.MyApplication;
import com.ralravik.mt.request.MyVolleyRequest;
import com.ralravik.mt.request.VolleyInterface;
import com.ralravik.mt.utils.Log;
import com.ralravik.mt.utils.SharedPreferencesUtils;
import com.ralravik.mt.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    private static final int GO_TO_MAINACTIVITY_WHAT = 10010;
    /**
     * Set to true by a reply that is not "200" or by an error. The handler checks it on each tick.
     */
    private boolean isOk=false;    //是否跳转到登陆界面

    /**
     * Example: if the check fails at one second, the first tick at 3000 ms sees isOk and opens
     * login. If a non-"200" reply arrives only at 4.2 s, the ticks at 3.0, 3.5 and 4.0 s
     * reschedule, and the one at 4.5 s opens login.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if(isOk) {
                goToLoginActivity();
            }else{
                mHandler.sendEmptyMessageDelayed(GO_TO_MAINACTIVITY_WHAT,500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes before the layout, the timer
        // or the token check are set up.
        if ((getIntent().getFlags() &Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // 防止重复启动主Activity
            finish();
            return;
        }
        setContentView(R.layout.activity_welcome);

        mHandler.sendEmptyMessageDelayed(GO_TO_MAINACTIVITY_WHAT, 3 * 1000);
        checkToken();


    }

    //跳转到登陆界面
    private void goToLoginActivity(){
        Intent intent=new Intent(WelcomeActivity.this,LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToMainActivity(){
        Intent intent=new Intent(WelcomeActivity.this,MainActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the pending messages stops a queued tick from opening LoginActivity after this
        // activity has been destroyed.
        mHandler.removeMessages(GO_TO_MAINACTIVITY_WHAT);
    }

    private void checkToken(){
        Map<String,String> param=new HashMap<>();
        MyVolleyRequest.postJsonRequest(this, "checkToken", "http://203.0.113.7:8083/mobile/checkoutUserStatus", param, new VolleyInterface() {
            @Override
            public void onResponseStr(Object response) {
                Log.d(TAG,response.toString());
            }

            @Override
            public void onResponseJson(JSONObject response) {
                Log.d(TAG, "http://203.0.113.7:8083/mobile/checkoutUserStatus" + "::" + response.toString());

                String requestCode = Utils.getStrFromJson(response, "httpCode");
                Utils.getStrFromJson(response, "msg");

                if (requestCode.equals("200")) {
                    //success
                    mHandler.removeMessages(GO_TO_MAINACTIVITY_WHAT);
                    MyApplication.setToken(SharedPreferencesUtils.getToken());
                    MyApplication.setAccount(SharedPreferencesUtils.getUserName());
                    goToMainActivity();
                }else{
                    isOk =true;
                }

            }

            @Override
            public void onError(VolleyError error) {
                Log.e("LOGIN_URL-ERROR", ""+error.getMessage());
                isOk =true;
                Utils.showToast(WelcomeActivity.this, "服务器连接失败");
            }
        });
    }
}
