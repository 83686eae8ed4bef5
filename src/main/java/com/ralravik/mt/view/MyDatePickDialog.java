/*
 * Dialog with two DatePickers for a start date and an end date. The OK button closes it and passes
 * both dates, formatted as yyyy-MM-dd, to the listener given at construction. The dates are passed
 * as picked, without putting start and end in order.
 */
package com.ralravik.mt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.ralravik.mt.R;

import java.util.Locale;

/**
 * 选择开始、结束日期
 */
public class MyDatePickDialog extends Dialog {

    private BtnOnclickListener listener;

    public MyDatePickDialog(Context context, BtnOnclickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择日期");
        setContentView(R.layout.dialog_date_pick);
        final DatePicker startPicker = findViewById(R.id.start_date_picker);
        final DatePicker endPicker = findViewById(R.id.end_date_picker);
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(format(startPicker), format(endPicker));
            }
        });
    }

    //yyyy-MM-dd
    private static String format(DatePicker picker) {
        // DatePicker months are zero-based, hence the +1, so getMonth() 0 gives "01". Zero padding
        // keeps the width fixed, and Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
    }

    public interface BtnOnclickListener {
        void onClick(String startTime, String endTime);
    }
}
