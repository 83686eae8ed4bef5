/*
 * Turns the page object of a server reply into BillEntity objects, converting each money value
 * from cents to a yuan string.
 */
package com.ralravik.mt.utils;

import com.ralravik.mt.bean.BillEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析服务器返回的数据
 */
public class ParserData {

    //账单列表：page.list，金额单位为分
    public static List<BillEntity> getBillList(JSONObject page) {
        List<BillEntity> billList = new ArrayList<>();
        // A missing or non-array list gives null, which the loop condition turns into an empty
        // result; page itself must be non-null.
        JSONArray list = page.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject bill = list.optJSONObject(i);
            billList.add(new BillEntity(Utils.getStrFromJson(bill, "userName"),
                    Utils.centToYuan(Utils.getStrFromJson(bill, "money")),
                    Utils.getStrFromJson(bill, "paymentType"),
                    Utils.getStrFromJson(bill, "payTime")));
        }
        return billList;
    }
}
