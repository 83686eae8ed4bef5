/*
 * Shows the main screen, starts the payment heartbeat as soon as it is created, and opens
 * PersonalActivity from the personal button.
 */
package com.ralravik.mt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralravik.mt.R;
import com.ralravik.mt.utils.Utils;

/**
 * 主界面：登录后开始心跳（收款语音播报）
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Called on every creation; startHerarBeat stops any earlier loop first, so recreating
        // this screen never leaves two loops running.
        Utils.startHerarBeat(this);

        findViewById(R.id.personal_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PersonalActivity.class));
            }
        });
    }
}
