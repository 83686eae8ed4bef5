/*
 * Value object for one bill, holding display strings and no setters; when ParserData builds it,
 * money has already been converted from cents to yuan. Being Serializable, it can be put into an
 * Intent or Bundle.
 */
package com.ralravik.mt.bean;

import java.io.Serializable;

/**
 * 账单
 */
public class BillEntity implements Serializable {

    private String userName;     //付款人
    private String money;        //金额（元）
    private String paymentType;  //付款方式
    private String payTime;      //付款时间

    public BillEntity(String userName, String money, String paymentType, String payTime) {
        this.userName = userName;
        this.money = money;
        this.paymentType = paymentType;
        this.payTime = payTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getMoney() {
        return money;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getPayTime() {
        return payTime;
    }
}
