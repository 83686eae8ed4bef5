/*
 * Shows the signed-in user's name, bill count and balance. The data comes from a POST to the
 * user-info endpoint, sent once in onCreate and again on each swipe-to-refresh. A reply with code
 * "200" is copied into the three string fields, and updateInfo then pushes those fields to the
 * text views. The rows on the screen open the bill list, the modify-password form, the phone
 * dialer or settings, and the back button finishes the activity.
 */
package com.ralravik.mt.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralravik.mt.R;
import com.ralravik.mt.request.MyVolleyRequest;
import com.ralravik.mt.request.VolleyInterface;
import com.ralravik.mt.utils.Log;
import com.ralravik.mt.utils.Utils;
import com.ralravik.mt.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PersonalActivity.class.getSimpleName();
    /**
     * These three fields are filled only from a reply whose httpCode is "200". Until then the
     * views keep whatever the layout shows, because updateInfo is not called.
     */
    private String userName = "";
    private String billNum = "";
    private String balance = "";

    private ImageButton backBtn;         //返回

    private RelativeLayout historyBillRel;                 //历史账单
    private RelativeLayout editInformationRel;             //修改密码
    private RelativeLayout connectServiceRel;            //联系客服
    private RelativeLayout settingRel;                   //设置

    private TextView historyBillCountText;     //历史账单数目
    private TextView userNameText;             //用户名
    private TextView balanceText;             //账户余额


    private SwipeRefreshView swipeRefreshView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal);

        initView();

        getPersonalInfo(false);
    }

    //组件，点击事件的初始化
    private void initView() {
        historyBillRel = findViewById(R.id.history_bill_rel);
        backBtn = findViewById(R.id.back_btn);
        historyBillCountText = findViewById(R.id.history_bill_value_text);
        balanceText = findViewById(R.id.balance_value_text);
        editInformationRel = findViewById(R.id.edit_information_rel);
        userNameText = findViewById(R.id.user_name_text);
        connectServiceRel = findViewById(R.id.contact_service_rel);
        settingRel = findViewById(R.id.setting_rel);

        historyBillRel.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        editInformationRel.setOnClickListener(this);
        connectServiceRel.setOnClickListener(this);
        settingRel.setOnClickListener(this);



        swipeRefreshView = findViewById(R.id.swipe_refresh_view);
        swipeRefreshView.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeRefreshView.setOnRefreshListener(onRefreshListener);
        swipeRefreshView.setStopLoading(true);
    }

    private void goHistoryBillActivity() {
        Intent intent = new Intent(this, BillActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Clicks from ids other than the five listed fall through with no effect, since there is
        // no default branch.
        switch (v.getId()) {
            case R.id.history_bill_rel:            //“历史账单”
                goHistoryBillActivity();
                break;

            case R.id.edit_information_rel:       //“修改密码”
                goReSetPasswordActivity();
                break;

            case R.id.contact_service_rel:          //“联系客服”
                connectService();
                break;
            case R.id.setting_rel:                  //“设置”
                goSettingActivity();
                break;

            case R.id.back_btn:
                this.finish();                            //退出当前activity，结束生命周期
                break;
        }
    }

    private void goSettingActivity() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    //修改密码时，RetrievePasswordActivity需要获取到PagerType参数，跳转类型的不同

    private void goReSetPasswordActivity() {
        Intent intent = new Intent(this, RetrievePasswordActivity.class);
        // The enum travels as a Serializable extra and is read back with getSerializableExtra. No
        // TOKEN_KEY extra is sent, so the target's token stays null, and only its reset branch
        // would use it.
        intent.putExtra(RetrievePasswordActivity.PAGER_TYPE_KEY, RetrievePasswordActivity.PagerType.MODIFY_PASSWORD);
        startActivity(intent);
    }


    /**
     * Shows the spinner and reloads with isRefresh set to true. Each of the three request
     * callbacks calls setRefreshing(false), so any reply or error stops the spinner.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener(){

        @Override
        public void onRefresh() {
            swipeRefreshView.setRefreshing(true);
            getPersonalInfo(true);
        }
    };

    /**
     * isRefresh is handed unchanged to MyVolleyRequest.postJsonRequest as its last argument. The
     * parameter map stays empty, so the request sends no fields of its own.
     */
    private void getPersonalInfo(boolean isRefresh){
        Map<String,String> param=new HashMap<>();
        MyVolleyRequest.postJsonRequest(this, "getPersonalInfo", "http://203.0.113.7:8083/mobile/user/rest/getUserInfo", param, new VolleyInterface() {
            @Override
            public void onResponseStr(Object response) {
                Log.d(TAG,response.toString());
                swipeRefreshView.setRefreshing(false);

            }

            @Override
            public void onResponseJson(JSONObject response) {
                swipeRefreshView.setRefreshing(false);

                Log.d(TAG, "http://203.0.113.7:8083/mobile/user/rest/getUserInfo::"+response.toString());

                String requestCode = Utils.getStrFromJson(response, "httpCode");
                String msg =Utils.getStrFromJson(response, "msg");
                // When Utils.isInvalidToken returns true for the code, this handler does nothing
                // more. Otherwise "200" stores the three values and refreshes the views, and any
                // other code shows the server's msg as a toast.
                if (!Utils.isInvalidToken(PersonalActivity.this, requestCode)) {
                    if (requestCode.equals("200")) {
                        //success
                        userName = Utils.getStrFromJson(response, "username");
                        billNum = Utils.getStrFromJson(response, "billNum");
                        balance = Utils.getStrFromJson(response, "merchantBalance");

                        updateInfo();
                    }else{
                        Utils.showToast(PersonalActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.e("LOGIN_URL-ERROR", ""+error.getMessage());
                swipeRefreshView.setRefreshing(false);

                Utils.showToast(PersonalActivity.this, "服务器连接失败");

            }
        }, isRefresh);
    }


    private void updateInfo(){
        // For example, billNum "3" is shown as "3个". The balance string goes through
        // Utils.centToYuan before "元" is appended.
        historyBillCountText.setText(billNum+"个");
        balanceText.setText(Utils.centToYuan(balance)+"元");
        userNameText.setText(userName);
    }

    /**
     * 联系客服
     */
    private void connectService() {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself. FLAG_ACTIVITY_NEW_TASK asks for the dialer to be started as a new task.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:055501000000"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
