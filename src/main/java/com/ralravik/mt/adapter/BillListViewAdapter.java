/*
 * Adapts a list of BillEntity objects for a ListView, inflating an item_bill row per position and
 * filling in the payer name, the amount with a plus sign, and the payment time. It keeps the
 * caller's list reference rather than a copy, so getCount and getView always read whatever that
 * list currently holds.
 */
package com.ralravik.mt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralravik.mt.R;
import com.ralravik.mt.bean.BillEntity;

import java.util.List;

public class BillListViewAdapter extends BaseAdapter {

    private Context context;
    private List<BillEntity> billList;

    public BillListViewAdapter(Context context, List<BillEntity> billList) {
        this.context = context;
        this.billList = billList;
    }

    @Override
    public int getCount() {
        return billList.size();
    }

    @Override
    public Object getItem(int position) {
        return billList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a null convertView is inflated, with attachToRoot
        // false because the ListView attaches rows itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bill, parent, false);
        }
        BillEntity entity = billList.get(position);
        ((TextView) convertView.findViewById(R.id.bill_user_name_text)).setText(entity.getUserName());
        ((TextView) convertView.findViewById(R.id.money_text)).setText("+ " + entity.getMoney());
        ((TextView) convertView.findViewById(R.id.pay_time_text)).setText(entity.getPayTime());
        return convertView;
    }
}
