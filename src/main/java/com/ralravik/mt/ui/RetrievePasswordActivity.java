/*
 * Lets the user set a new password in one of two modes, chosen by the PagerType extra. In
 * RESET_PASSWORD mode the old-password field is hidden, and the passed-in token is posted with the
 * new password. Any other value, including a missing extra, shows the old-password field and posts
 * the stored account with the old and new passwords. The mode decides the title in initView, the
 * endpoint and fields in modifyPassword, and what happens after a "200" reply. A submit click runs
 * checkInput first and sends the request only when both new-password fields are filled and equal.
 */
package com.ralravik.mt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralravik.mt.R;
import com.ralravik.mt.application.ActivityCollector;
import com.ralravik.mt.request.MyVolleyRequest;
import com.ralravik.mt.request.VolleyInterface;
import com.ralravik.mt.utils.Log;
import com.ralravik.mt.utils.SharedPreferencesUtils;
import com.ralravik.mt.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 找回密码
 */
public class RetrievePasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = RetrievePasswordActivity.class.getSimpleName();
    public static final String PAGER_TYPE_KEY = "pagerType";
    public enum PagerType{
        RESET_PASSWORD,
        MODIFY_PASSWORD,
    }
    public static final String TOKEN_KEY="token";

    private String token="";
    /**
     * onCreate overwrites this default with the extra. A missing extra makes it null, and each
     * mode check tests for null first, so null behaves like MODIFY_PASSWORD.
     */
    private PagerType type = PagerType.MODIFY_PASSWORD;

    private Button backBtn;       //返回上一页按钮
    private TextView titleText;    //页面标题
    private EditText newPasswordEdit;      //新密码
    private EditText againPasswordEdit;  //再次输入密码
    private EditText oldPasswordEdti;         //老密码
    private Button submitBtn;     //提交

    private String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);

        Intent intent=getIntent();
        // This is read with no default, so it is null unless the caller put TOKEN_KEY. Only the
        // reset branch sends it.
        token=intent.getStringExtra(TOKEN_KEY);
        type= (PagerType) intent.getSerializableExtra(PAGER_TYPE_KEY);


        initView();
    }

    private void initView(){
        backBtn=findViewById(R.id.back_btn);
        titleText=findViewById(R.id.title_text);
        oldPasswordEdti = findViewById(R.id.old_password_edit);
        newPasswordEdit=findViewById(R.id.password_edit);
        againPasswordEdit=findViewById(R.id.again_password_edit);
        submitBtn=findViewById(R.id.submit_btn);


        if(null!=type&&type== PagerType.RESET_PASSWORD){
            titleText.setText("找回密码");
            //找回密码时不需要填写旧密码
            oldPasswordEdti.setVisibility(View.GONE);
        }else{
            titleText.setText("修改密码");
            oldPasswordEdti.setVisibility(View.VISIBLE);
        }

        backBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit_btn:
                if(checkInput()){
                    modifyPassword();
                }
                break;
            case R.id.back_btn:
                this.finish();
                break;
            default:
                break;
        }
    }

    //修改密码
    private void modifyPassword(){
        // The confirm field itself is not read here. After checkInput it equals the new password,
        // which is why newPassword fills both the password and the confirm entries.
        String newPassword=newPasswordEdit.getText().toString();
        String oldPassword = oldPasswordEdti.getText().toString();
        Map<String,String> param=new HashMap<>();

        if(null!=type&&type== PagerType.RESET_PASSWORD){
            url= "http://203.0.113.7:8083/mobile/modifyPassWord";
            param.put("token", token);
            param.put("confirmPassword", newPassword);
            param.put("password", newPassword);
        }else{
            url="http://203.0.113.7:8083/mobile/modify/rest/modifyPassword";

            // The account comes from SharedPreferencesUtils.getUserName(), not from anything typed
            // on this screen.
            param.put("account", SharedPreferencesUtils.getUserName());
            param.put("oldPassWord", oldPassword);
            param.put("confirmPassWord", newPassword);
            param.put("password", newPassword);
        }

        MyVolleyRequest.postJsonRequest(this, "modifyPassword", url, param, new VolleyInterface() {
            @Override
            public void onResponseStr(Object response) {
                Log.d("TAG", response.toString());
            }

            @Override
            public void onResponseJson(JSONObject response) {
                Log.e(TAG,response.toString());

                String requestCode = Utils.getStrFromJson(response,"httpCode");
                String msg =Utils.getStrFromJson(response,"msg");

                // When Utils.isInvalidToken returns true, nothing more happens here. Code "200"
                // succeeds, "40007" shows a fixed wrong-old-password message, and any other code
                // shows the server's msg.
                if (!Utils.isInvalidToken(RetrievePasswordActivity.this, requestCode)) {
                    if (requestCode.equals("200")) {
                        //success
                        Utils.showToast(RetrievePasswordActivity.this,"修改成功");

                        // In reset mode, success calls ActivityCollector.removeAllActivity and
                        // then opens LoginActivity. In modify mode it only finishes, which returns
                        // to the screen that opened this one.
                        if(null!=type&&type== PagerType.RESET_PASSWORD) {
                            ActivityCollector.removeAllActivity();
                            Intent intent = new Intent(RetrievePasswordActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }else{
                            RetrievePasswordActivity.this.finish();
                        }

                    }else if (requestCode.equals("40007")){
                        Utils.showToast(RetrievePasswordActivity.this, "旧密码错误");

                    } else{
                        Utils.showToast(RetrievePasswordActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.e("LOGIN_URL-ERROR", ""+error.getMessage());

                Utils.showToast(RetrievePasswordActivity.this, "服务器连接失败");
            }
        });
    }

    //检测数据输入是否合法
    private boolean checkInput(){
        // The checks run in order and stop at the first failure, so only one toast shows: an empty
        // new password, then an empty confirmation, then a mismatch. For example, "abc" and "abd"
        // pass both emptiness checks and fail the comparison.
        boolean isValid=false;
        if(TextUtils.isEmpty(newPasswordEdit.getText().toString())){
            Utils.showToast(this,"密码不能为空");
        }else if(TextUtils.isEmpty(againPasswordEdit.getText().toString())){
            Utils.showToast(this,"确认密码不能为空");
        }else if(!newPasswordEdit.getText().toString().equals(againPasswordEdit.getText().toString())){
            Utils.showToast(this,"两次输入密码不相同");
        }else{
            isValid=true;
        }

        return isValid;
    }
}
