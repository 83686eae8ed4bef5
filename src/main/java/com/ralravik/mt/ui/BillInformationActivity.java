/*
 * Shows one bill's details passed from the bill list, with a back button and a link that opens the
 * phone dialer for customer service.
 */
package com.ralravik.mt.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralravik.mt.R;
import com.ralravik.mt.bean.BillEntity;
import com.ralravik.mt.utils.Utils;

public class BillInformationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = BillInformationActivity.class.getSimpleName();
    private ImageButton backBtn;
    private BillEntity entity;
    private TextView userNameText, moneyText, payWayText, payTimeText, questionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_information);
        // Reads the BillEntity that BillActivity stored under "info"; when the extra is missing,
        // updateUI is skipped and the text views keep their layout defaults.
        entity = (BillEntity) getIntent().getSerializableExtra("info");
        initView();
        if (entity != null) {
            updateUI();
        }
    }

    private void initView() {
        backBtn = findViewById(R.id.personal_btn);
        userNameText = findViewById(R.id.bill_user_name_text);
        moneyText = findViewById(R.id.money_text);
        payWayText = findViewById(R.id.pay_way_text);
        payTimeText = findViewById(R.id.pay_time_text);
        questionText = findViewById(R.id.question_text);
        backBtn.setOnClickListener(this);
        questionText.setOnClickListener(this);
    }

    private void updateUI() {
        userNameText.setText(entity.getUserName());
        // The amount is shown as stored with a plus sign in front; the payment type code is turned
        // into text by Utils.getPayType.
        moneyText.setText("+ " + entity.getMoney());
        payWayText.setText(Utils.getPayType(entity.getPaymentType()));
        payTimeText.setText(entity.getPayTime());
    }

    @Override
    public void onClick(View v) {
        // Both clickable views share this handler and are told apart by id; any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.question_text:
                connectService();
                break;
            case R.id.personal_btn:
                finish();
                break;
        }
    }

    /**
     * 联系客服
     */
    private void connectService() {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
        // so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:01000000000"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
