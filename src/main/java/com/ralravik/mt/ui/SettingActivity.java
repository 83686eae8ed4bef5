/*
 * Settings screen with a start-sound switch and a logout button. The switch state is read from
 * SharedPreferencesUtils when the view is built and written back on every change. Tapping the
 * switch's whole row toggles it, so the same listener saves that change too. Logout posts to the
 * logout endpoint. On a "200" reply it clears the session values held by MyApplication, calls
 * Utils.stopHerarBeat, runs ActivityCollector.removeAllActivity and opens LoginActivity.
 */
package com.ralravik.mt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.ralravik.mt.R;
import com.ralravik.mt.application.ActivityCollector;
import com.ralravik.mt.application.MyApplication;
import com.ralravik.mt.request.MyVolleyRequest;
import com.ralravik.mt.request.VolleyInterface;
import com.ralravik.mt.utils.Log;
import com.ralravik.mt.utils.SharedPreferencesUtils;
import com.ralravik.mt.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = SettingActivity.class.getSimpleName();
    private RelativeLayout startVoiceRel;   //启动声音
    private CheckBox startVoiceChek;   //启动声音
    private Button backBtn;                    //返回上一页
    private Button exitLogin;                  //退出登陆

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initView();
    }

    private void initView(){
        exitLogin=findViewById(R.id.exit_login_btn);
        backBtn=findViewById(R.id.back_btn);
        startVoiceRel=findViewById(R.id.start_voice_rel);
        startVoiceChek = findViewById(R.id.start_voice_check);
        // The saved value is applied before the change listener is attached below, so this initial
        // setChecked does not write the preference back.
        startVoiceChek.setChecked(SharedPreferencesUtils.getPlayVoice());

        backBtn.setOnClickListener(this);
        exitLogin.setOnClickListener(this);
        startVoiceRel.setOnClickListener(this);
        startVoiceChek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtils.putPlayVoice(isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Flipping the box through setChecked fires the OnCheckedChangeListener. A row click
            // is therefore saved by the same path as a direct tap on the box.
            case R.id.start_voice_rel:
                if(startVoiceChek.isChecked()){
                    startVoiceChek.setChecked(false);
                }else{
                    startVoiceChek.setChecked(true);
                }
                break;

            case R.id.exit_login_btn:       //“退出登陆”
                exitLogin();
                break;

            case R.id.back_btn:             //返回
                this.finish();
                break;
        }
    }


    private void exitLogin() {
        Map<String,String> param=new HashMap<>();
        // The parameter map is empty, so the request carries no fields from this screen.
        MyVolleyRequest.postJsonRequest(this, "exitLogin", "http://203.0.113.7:8083/mobile/logout", param, new VolleyInterface() {
            @Override
            public void onResponseStr(Object response) {
                Log.d(TAG,response.toString());
            }

            @Override
            public void onResponseJson(JSONObject response) {
                Log.d(TAG, "http://203.0.113.7:8083/mobile/logout::"+response.toString());
                String requestCode = Utils.getStrFromJson(response, "httpCode");
                String msg =Utils.getStrFromJson(response, "msg");

                // When Utils.isInvalidToken returns true, nothing more is done here. Any other
                // code besides "200" shows the server's msg and leaves the session values as they
                // were.
                if (!Utils.isInvalidToken(SettingActivity.this, requestCode)) {
                    if (requestCode.equals("200")) {
                        //success
                        MyApplication.setToken("");
                        MyApplication.setAccount("");
                        MyApplication.setUserName("");
                        Utils.stopHerarBeat(SettingActivity.this);

                        ActivityCollector.removeAllActivity();
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }else{
                        Utils.showToast(SettingActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error the session values are left unchanged, and the user only sees
                // a toast.
                Log.e("LOGIN_URL-ERROR", ""+error.getMessage());
                Utils.showToast(SettingActivity.this, "服务器连接失败");
            }
        });
    }

}
