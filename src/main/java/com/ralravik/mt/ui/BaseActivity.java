/*
 * Registers each instance of a subclass with ActivityCollector when it is created and removes it
 * when it is destroyed, so ActivityCollector.removeAllActivity can close it; subclasses must call
 * super in both methods.
 */
package com.ralravik.mt.ui;

import android.app.Activity;
import android.os.Bundle;

import com.ralravik.mt.application.ActivityCollector;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
