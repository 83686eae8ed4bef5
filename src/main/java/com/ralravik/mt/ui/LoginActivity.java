/*
 * Collects the account and password, refuses empty fields, and posts both to the login endpoint
 * through MyVolleyRequest under a loading dialog. An httpCode of 200 stores the returned token,
 * the typed account and the returned username, then replaces this screen with MainActivity. Any
 * other code shows the server's msg, and a network failure shows a connection-failure toast.
 */
package com.ralravik.mt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.ralravik.mt.R;
import com.ralravik.mt.application.MyApplication;
import com.ralravik.mt.request.MyVolleyRequest;
import com.ralravik.mt.request.VolleyInterface;
import com.ralravik.mt.utils.Log;
import com.ralravik.mt.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText accountEdit;      //账号
    private EditText passwordEdit;     //密码
    private Button loginBtn;           //登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        accountEdit = findViewById(R.id.account_edit);
        passwordEdit = findViewById(R.id.password_edit);
        loginBtn = findViewById(R.id.login_btn);
        // Only login_btn gets this listener, so onClick does not check which view was clicked.
        loginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Text is used exactly as typed, without trimming, so a single space passes the empty
        // checks below.
        final String account = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // The account is checked first, so with both fields empty only the account toast appears.
        if (TextUtils.isEmpty(account)) {
            Utils.showToast(this, "账号不能为空");
        } else if (TextUtils.isEmpty(password)) {
            Utils.showToast(this, "密码不能为空");
        } else {
            login(account, password);
        }
    }

    private void login(final String account, String password) {
        Map<String, String> param = new HashMap<>();
        param.put("account", account);
        param.put("password", password);
        MyVolleyRequest.postJsonRequest(this, "login", "http://203.0.113.7:8083/mobile/login", param, new VolleyInterface() {
            @Override
            public void onResponseStr(Object response) {
                Log.d(TAG, response.toString());
            }

            @Override
            public void onResponseJson(JSONObject response) {
                Log.d(TAG, "http://203.0.113.7:8083/mobile/login::" + response.toString());
                String requestCode = Utils.getStrFromJson(response, "httpCode");
                String msg = Utils.getStrFromJson(response, "msg");

                if (requestCode.equals("200")) {
                    //success
                    MyApplication.setToken(Utils.getStrFromJson(response, "token"));
                    MyApplication.setAccount(account);
                    MyApplication.setUserName(Utils.getStrFromJson(response, "username"));
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Finishing takes login off the back stack, so Back from the main screen does
                    // not return here.
                    finish();
                } else {
                    // Shows the server-supplied msg, such as the wrong-password text.
                    Utils.showToast(LoginActivity.this, msg);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Concatenating with "" turns a null message into the text "null" instead of
                // passing null to the logger.
                Log.e("LOGIN_URL-ERROR", "" + error.getMessage());
                Utils.showToast(LoginActivity.this, "服务器连接失败");
            }
        });
    }
}
